/*
 * A favourite-song row stored through LitePal's DataSupport, with setters only. songType is an
 * int, and CommUtils.tranMvVersion2SongType turns an MV version string into such a number, giving
 * 0 when the string can't be read.
 */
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

	public void setSongID(String songID) {
		this.songID = songID;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public void setSongType(int songType) {
		this.songType = songType;
	}
}
