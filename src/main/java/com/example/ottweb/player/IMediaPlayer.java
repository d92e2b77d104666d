/*
 * Player contract with the same calls and state order as Android's MediaPlayer, so implementations
 * such as DefalutMediaPlayer can forward straight through. Callbacks receive the IMediaPlayer that
 * raised them.
 */
package com.example.ottweb.player;

import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * K歌播放器接口
 */
public interface IMediaPlayer {

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnErrorListener {
		/**
		 * Returning true marks the error as handled; OnInfoListener works the same way.
		 */
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	void reset();

	void release();

	void setDisplay(SurfaceHolder holder);

	void setDataSource(String path) throws IOException;

	void setScreenOnWhilePlaying(boolean screenOn);

	void prepareAsync();

	void start();

	void pause();

	void stop();

	boolean isPlaying();

	/**
	 * Times are in milliseconds, matching seekTo.
	 */
	long getDuration();

	long getCurrentPosition();

	void seekTo(int msec);

	void setVolume(float leftVolume, float rightVolume);

	void setOnCompletionListener(OnCompletionListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void setOnInfoListener(OnInfoListener listener);

	void setOnPreparedListener(OnPreparedListener listener);
}
