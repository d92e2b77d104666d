/*
 * A play-history row stored through LitePal's DataSupport, with each private field as a column;
 * this class offers setters only.
 */
package com.example.ottweb.entity;

import org.litepal.crud.DataSupport;

/**
 * 播放历史
 */
public class HistorySongDBEntity extends DataSupport {
	private String code;
	private long playTime;
	private String singer;
	private String songID;
	private String songName;

	public void setCode(String code) {
		this.code = code;
	}

	public void setPlayTime(long playTime) {
		this.playTime = playTime;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public void setSongID(String songID) {
		this.songID = songID;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}
}
