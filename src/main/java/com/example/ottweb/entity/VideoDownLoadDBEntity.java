/*
 * A LitePal row for a cached MV that links a song code and name to its remote play URL and local
 * file path.
 */
package com.example.ottweb.entity;

import org.litepal.crud.DataSupport;

/**
 * 已缓存的MV(歌曲详情的message)
 */
public class VideoDownLoadDBEntity extends DataSupport {
	private String code;
	private String name;
	private String playUrl;
	private String fileLocalPath;

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getFileLocalPath() {
		return fileLocalPath;
	}

	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}

	/**
	 * Lists all four fields, including code, which has no getter, so the code shows up in logs
	 * anyway.
	 */
	@Override
	public String toString() {
		return "VideoDownLoadDBEntity{code=" + code + ", name=" + name + ", playUrl=" + playUrl
				+ ", fileLocalPath=" + fileLocalPath + "}";
	}
}
