/*
 * Static helpers that post messages on the default EventBus. Every command goes out as an
 * EventBusStringTagEntry with one of the tag constants, except toasts, which use
 * EventBusStringEntry.
 */
package com.example.ottweb.entity;

import com.example.ottweb.entity.response.EventBusStringEntry;

import de.greenrobot.event.EventBus;

/**
 * 发送 EventBus 消息
 */
public class EventBusUtil {
	/**
	 * Subscribers such as Mp3PlayerService match these values with equals. Changing a value here
	 * reaches every user of the constant, but it breaks any code that compares against the literal
	 * string.
	 */
	public static final String TAG_WEBVIEW_LOAD_URL = "webview_load_url";
	public static final String TAG_SHOW_LOADING_DIALOG = "show_loadding_dialog";
	public static final String TAG_DISMISS_LOADING_DIALOG = "dismiss_loadding_dialog";
	public static final String TAG_FINISH_ACTIVITY = "finish_activity";
	public static final String TAG_PLAY_MUSIC = "play_music";
	public static final String TAG_ON_PREPARED_FINISH = "on_prepared_finish";
	public static final String TAG_PLAY_COMPLETION = "play_completion";

	public static void postShowToast(String msg) {
		EventBus.getDefault().post(new EventBusStringEntry(msg));
	}

	public static void postWebViewLoadUrl(String url) {
		postTag(TAG_WEBVIEW_LOAD_URL, url);
	}

	/**
	 * Commands without a payload are sent with null content.
	 */
	public static void postShowLoadingDialog() {
		postTag(TAG_SHOW_LOADING_DIALOG, null);
	}

	public static void postDismissLoadingDialog() {
		postTag(TAG_DISMISS_LOADING_DIALOG, null);
	}

	public static void postFinishActivity() {
		postTag(TAG_FINISH_ACTIVITY, null);
	}

	public static void postPlayMusic(String url) {
		postTag(TAG_PLAY_MUSIC, url);
	}

	public static void postTag(String tag, String content) {
		EventBus.getDefault().post(new EventBusStringTagEntry(tag, content));
	}
}
