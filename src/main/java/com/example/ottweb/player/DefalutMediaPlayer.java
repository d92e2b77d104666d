/*
 * Adapts Android's MediaPlayer to the IMediaPlayer interface. Each call goes straight to one
 * private MediaPlayer, and each listener setter wraps the callback so it receives this adapter
 * rather than the MediaPlayer. MediaPlayer's state rules still apply: callers must call reset,
 * then setDataSource, then prepareAsync, wait for onPrepared, and only then start, and nothing may
 * be called after release.
 */
package com.example.ottweb.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 基于系统 MediaPlayer 的播放器
 */
public class DefalutMediaPlayer implements IMediaPlayer {
	/**
	 * Created with the adapter and never replaced, so once release is called this instance can't
	 * be used again.
	 */
	private final MediaPlayer mPlayer = new MediaPlayer();

	@Override
	public void reset() {
		mPlayer.reset();
	}

	@Override
	public void release() {
		mPlayer.release();
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		mPlayer.setDisplay(holder);
	}

	@Override
	public void setDataSource(String path) throws IOException {
		mPlayer.setDataSource(path);
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		mPlayer.setScreenOnWhilePlaying(screenOn);
	}

	@Override
	public void prepareAsync() {
		mPlayer.prepareAsync();
	}

	@Override
	public void start() {
		mPlayer.start();
	}

	@Override
	public void pause() {
		mPlayer.pause();
	}

	@Override
	public void stop() {
		mPlayer.stop();
	}

	@Override
	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	@Override
	public long getDuration() {
		// MediaPlayer reports milliseconds as an int, widened here to long; getCurrentPosition
		// does the same.
		return mPlayer.getDuration();
	}

	@Override
	public long getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	@Override
	public void seekTo(int msec) {
		mPlayer.seekTo(msec);
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		mPlayer.setVolume(leftVolume, rightVolume);
	}

	@Override
	public void setOnCompletionListener(final OnCompletionListener listener) {
		// The wrapper hides MediaPlayer from listeners, so code written against IMediaPlayer works
		// the same with any implementation. Each setter replaces the listener set before it.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onCompletion(DefalutMediaPlayer.this);
			}
		});
	}

	@Override
	public void setOnErrorListener(final OnErrorListener listener) {
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The listener's result goes back to MediaPlayer, and returning false from onError
				// also makes MediaPlayer call the completion listener.
				return listener.onError(DefalutMediaPlayer.this, what, extra);
			}
		});
	}

	@Override
	public void setOnInfoListener(final OnInfoListener listener) {
		mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return listener.onInfo(DefalutMediaPlayer.this, what, extra);
			}
		});
	}

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared(DefalutMediaPlayer.this);
			}
		});
	}
}
