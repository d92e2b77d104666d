/*
 * Streams an HTTP response into a caller-supplied stream and reports percent progress through a
 * Handler, and also reports free external storage. The MSG_ codes are shared with callers such as
 * VideoDownloadUtils, which sends MSG_FINISH and MSG_ERROR itself.
 */
package com.example.ottweb.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载与存储空间
 */
public class FileUtils {
	public static final int MSG_PROGRESS = 1;
	public static final int MSG_FINISH = 2;
	public static final int MSG_ERROR = 3;

	/** 外部存储可用空间(字节) */
	public static long getAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}

	/**
	 * 下载url到out, 进度以 MSG_PROGRESS(arg1为百分比)发给handler
	 *
	 * @return 服务器没有返回文件时为false
	 */
	static boolean download(String url, OutputStream out, Handler handler) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// A non-200 status returns false before any byte is written; closing out is left to
			// the caller.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength gives -1 when the server sends no length, so the total > 0 check
			// below keeps percent at 0 in that case.
			long total = conn.getContentLength();
			long done = 0;
			int lastPercent = 0;
			InputStream in = conn.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// A message is sent only when the whole percent changes, so a long download
					// sends at most about 100 messages rather than one per 8 KB chunk; e.g. 4096
					// of 8192 bytes gives 50.
					if (percent != lastPercent) {
						lastPercent = percent;
						handler.obtainMessage(MSG_PROGRESS, percent, 0).sendToTarget();
					}
				}
			} finally {
				in.close();
			}
			return true;
		} finally {
			conn.disconnect();
		}
	}
}
