/*
 * A thin pass-through that gives statistics code the MAC address, the model and the province code
 * from DeviceInfoUtils and ConfigUtils, with no caching or change.
 */
package com.example.ottweb.utils;

import android.content.Context;

/**
 * 统计上报用的设备参数
 */
public class StatisticsInfoUtils {

	public static String getMacAddress(Context context) {
		return DeviceInfoUtils.getMacAddress(context);
	}

	public static String getModel() {
		return DeviceInfoUtils.getModel();
	}

	public static String getProvinceCode(Context context) {
		return ConfigUtils.getInstance(context).getProvinceCode();
	}
}
