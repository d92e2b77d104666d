/*
 * Reports the build's customer as the configured market and its region as the configured province
 * code.
 */
package com.example.ottweb.utils;

import android.content.Context;

/**
 * 版本所属的客户与地区
 */
public class VersionControlUtil {

	public static String getCustomer(Context context) {
		return MarketConfigUtils.getInstance(context).getMarket();
	}

	public static String getRegion(Context context) {
		return ConfigUtils.getInstance(context).getProvinceCode();
	}
}
