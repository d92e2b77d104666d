package com.example.ottweb.entity;

import org.litepal.crud.DataSupport;

/**
 * 收藏的歌曲
 */
public class SongFavDBEntity extends DataSupport {
	private String songID;
	private String songName;
	private String code;
	private String singer;
	private int songType;

	public String getSongID() {
		return songID;
	}

	public void setSongID(String songID) {
		this.songID = songID;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public int getSongType() {
		return songType;
	}

	public void setSongType(int songType) {
		this.songType = songType;
	}
}
