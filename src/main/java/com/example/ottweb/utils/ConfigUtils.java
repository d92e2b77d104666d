/*
 * Lazily created singleton over assets/config.properties, read once into a Properties object and
 * then queried by key.
 */
package com.example.ottweb.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 应用配置, 读取 assets/config.properties
 */
public class ConfigUtils {
	private static final String TAG = ConfigUtils.class.getSimpleName();
	private static final String CONFIG_FILE = "config.properties";
	private static ConfigUtils sInstance;

	private final Properties mProperties = new Properties();

	private ConfigUtils(Context context) {
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			try {
				mProperties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing or unreadable file leaves the properties empty, so every key reads as an
			// empty string and both switches read as false.
			Log.e(TAG, "read " + CONFIG_FILE, e);
		}
	}

	public static synchronized ConfigUtils getInstance(Context context) {
		if (sInstance == null) {
			// The application context is kept so that no activity is held. The first caller's
			// context decides the result for every later call.
			sInstance = new ConfigUtils(context.getApplicationContext());
		}
		return sInstance;
	}

	public String getValue(String key) {
		// An absent key gives an empty string, never null.
		return mProperties.getProperty(key, "");
	}

	/** 是否需要运营商鉴权 */
	public boolean getEnabledAuthentication() {
		// Only the text true, in any letter case, turns this on; anything else, including an empty
		// value, is false.
		return Boolean.parseBoolean(getValue("enabled_authentication"));
	}

	/** 是否通过应用市场升级 */
	public boolean getEnabledUpgrade() {
		return Boolean.parseBoolean(getValue("enabled_upgrade"));
	}

	public String getMainMusicUrl() {
		return getValue("main_music_url");
	}

	public String getProvinceCode() {
		return getValue("province_code");
	}
}
