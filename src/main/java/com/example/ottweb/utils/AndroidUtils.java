/*
 * Small helpers that forward to DeviceUtils and DeviceInfoUtils, plus time formatting.
 */
package com.example.ottweb.utils;

import android.content.Context;

import com.example.ottweb.OttApplication;

/**
 * 通用方法
 */
public class AndroidUtils {

	public static String getAppVersionName(Context context) {
		return DeviceUtils.getVersion(context);
	}

	public static String getMacAddress() {
		return DeviceInfoUtils.getMacAddress(OttApplication.getContext());
	}

	/** 秒数格式化为 mm:ss */
	public static String makeTimeString(long seconds) {
		// Minutes are not capped: 125 gives 02:05 and 3600 gives 60:00.
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
