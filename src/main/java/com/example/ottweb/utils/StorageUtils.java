/*
 * Gives the cache directory path ending in a separator, and uses the internal cache when there is
 * no external cache directory.
 */
package com.example.ottweb.utils;

import android.content.Context;

import java.io.File;

/**
 * 存储目录
 */
public class StorageUtils {

	/** 缓存目录, 以分隔符结尾; 优先外部存储 */
	public static String getCacheDirectory(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath() + File.separator;
	}
}
