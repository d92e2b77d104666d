/*
 * Hands out one MediaPlayer shared across the app. It is created on the first request under the
 * instance lock, so concurrent callers get the same player.
 */
package com.example.ottweb.utils;

import android.media.MediaPlayer;

/**
 * 页面音乐播放共用的 MediaPlayer
 */
public class MusicPlayUtils {
	private static final MusicPlayUtils INSTANCE = new MusicPlayUtils();

	private MediaPlayer mMediaPlayer;

	public static MusicPlayUtils getInstance() {
		return INSTANCE;
	}

	public synchronized MediaPlayer getMediaPlayer() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
		return mMediaPlayer;
	}
}
