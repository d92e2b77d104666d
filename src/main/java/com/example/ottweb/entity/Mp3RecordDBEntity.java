/*
 * A recording row stored through LitePal's DataSupport, with each private field mapped to a
 * column. Apart from filePath, the class offers only setters.
 */
package com.example.ottweb.entity;

import org.litepal.crud.DataSupport;

/**
 * 演唱录音
 */
public class Mp3RecordDBEntity extends DataSupport {
	/**
	 * filePath is the only field with a getter, so it is the one value other code can read
	 * straight from a loaded record.
	 */
	private String filePath;
	private long createTime;
	private String fileName;
	private String code;
	private String songID;
	private String songName;
	private String singer;
	private long dataTime;
	private long size;
	private int avScore;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSongID(String songID) {
		this.songID = songID;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public void setDataTime(long dataTime) {
		this.dataTime = dataTime;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setAvScore(int avScore) {
		this.avScore = avScore;
	}
}
