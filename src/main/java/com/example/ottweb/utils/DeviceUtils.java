/*
 * Reports the app's version name, the device's Android ID and MAC address, and whether the box
 * carries the EOS player library. Each call reads the platform or the file system afresh and keeps
 * no state.
 */
package com.example.ottweb.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.File;

/**
 * 应用版本与设备标识
 */
public class DeviceUtils {
	/** 支持EOS播放器的盒子带有该库 */
	private static final String EOS_PLAYER_LIB = "/system/lib/libeosplayer.so";

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string rather than null comes back when the package manager cannot find
			// this package.
			return "";
		}
	}

	public static String getDevideId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getMac(Context context) {
		return DeviceInfoUtils.getMacAddress(context);
	}

	public static boolean isSuppotEos() {
		return new File(EOS_PLAYER_LIB).exists();
	}
}
