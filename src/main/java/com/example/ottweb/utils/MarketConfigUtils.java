/*
 * Lazily creates one shared instance that reads the "market" key through ConfigUtils. Only the
 * Context passed on the first call is used; later arguments are ignored.
 */
package com.example.ottweb.utils;

import android.content.Context;

/**
 * 发布的应用市场
 */
public class MarketConfigUtils {
	public enum Markets {
		DANGBEI, XIAOMITV, ALITV
	}

	private static MarketConfigUtils sInstance;
	private final ConfigUtils mConfig;

	private MarketConfigUtils(Context context) {
		mConfig = ConfigUtils.getInstance(context);
	}

	public static synchronized MarketConfigUtils getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MarketConfigUtils(context);
		}
		return sInstance;
	}

	public String getMarket() {
		return mConfig.getValue("market");
	}
}
