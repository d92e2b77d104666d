/*
 * Wraps one private preferences file, reached through the application context so callers need no
 * Context. Every setter uses commit, which writes synchronously and blocks the calling thread
 * until the write finishes.
 */
package com.example.ottweb.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.ottweb.OttApplication;

/**
 * 应用的本地设置
 */
public class SharedPreferencesUtil {
	private static final String PREFS_NAME = "ottweb";
	private static final String KEY_USE_TIME = "use_time";
	private static final String KEY_FIRST_SPLASH = "first_splash";

	private static SharedPreferences prefs() {
		return OttApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 用户使用App的时长(毫秒) */
	public static long getUseTime() {
		return prefs().getLong(KEY_USE_TIME, 0);
	}

	public static void setUseTime(long useTime) {
		prefs().edit().putLong(KEY_USE_TIME, useTime).commit();
	}

	/** 是否第一次启动 */
	public static boolean getFirstSplash() {
		// Defaults to true, so a fresh install reads as a first launch until setFirstSplash(false)
		// is stored.
		return prefs().getBoolean(KEY_FIRST_SPLASH, true);
	}

	public static void setFirstSplash(boolean firstSplash) {
		prefs().edit().putBoolean(KEY_FIRST_SPLASH, firstSplash).commit();
	}

	/**
	 * The generic keys share the file with the fixed ones; OrderHelper, for example, stores
	 * AUTHENTICATION_RESULT through saveString.
	 */
	public static int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public static void saveInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static void saveString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}
}
