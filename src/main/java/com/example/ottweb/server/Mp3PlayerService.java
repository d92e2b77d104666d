/*
 * Unbound service that listens on EventBus for play_music messages and plays the given URL with
 * the MediaPlayer from MusicPlayUtils. It posts on_prepared_finish once playback starts and
 * play_completion when playback ends.
 */
package com.example.ottweb.server;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.example.ottweb.entity.EventBusBaseEntry;
import com.example.ottweb.entity.EventBusStringTagEntry;
import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.utils.MusicPlayUtils;

import de.greenrobot.event.EventBus;

/**
 * 播放页面传来的音乐地址: 准备好时发 on_prepared_finish, 播放结束时发 play_completion
 */
public class Mp3PlayerService extends Service {
	private static final String TAG = Mp3PlayerService.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		// The check avoids registering twice, which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Receives every EventBusBaseEntry on the main thread; only tag entries carrying the play tag
	 * start playback, and their content is the URL.
	 */
	public void onEventMainThread(EventBusBaseEntry event) {
		if (event instanceof EventBusStringTagEntry
				&& EventBusUtil.TAG_PLAY_MUSIC.equals(((EventBusStringTagEntry) event).getTag())) {
			play(((EventBusStringTagEntry) event).getContent());
		}
	}

	private void play(String url) {
		MediaPlayer player = MusicPlayUtils.getInstance().getMediaPlayer();
		try {
			// reset returns the player to idle from whatever state it was in, which setDataSource
			// requires.
			player.reset();
			player.setDataSource(url);
			// Listeners are set before prepareAsync so the prepared callback can't be missed; each
			// play call replaces the listeners set for the previous URL.
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					EventBusUtil.postTag(EventBusUtil.TAG_ON_PREPARED_FINISH, null);
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					EventBusUtil.postTag(EventBusUtil.TAG_PLAY_COMPLETION, null);
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "play " + url, e);
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
