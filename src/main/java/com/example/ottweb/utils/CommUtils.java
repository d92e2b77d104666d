/*
 * Helpers for the free space on internal storage and for turning an MV version into a song type.
 */
package com.example.ottweb.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

/**
 * 通用方法
 */
public class CommUtils {

	/** 内部存储可用空间(字节) */
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBytes();
	}

	/** MV版本号转为收藏的歌曲类型, 无法识别时为0 */
	public static int tranMvVersion2SongType(String mvVersion) {
		if (TextUtils.isEmpty(mvVersion)) {
			return 0;
		}
		try {
			// Whitespace is trimmed first: " 3 " gives 3, while "abc" or null gives 0.
			return Integer.parseInt(mvVersion.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
