/*
 * A thread that downloads one URL to a local file through FileUtils.download, which forwards
 * progress to the handler. On success it sends MSG_FINISH with the path; otherwise it deletes the
 * partial file and sends MSG_ERROR.
 */
package com.example.ottweb.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 缓存MV到本地: 进度 what=1, 完成 what=2(obj为本地路径), 失败 what=3
 */
public class VideoDownloadUtils extends Thread {
	private static final String TAG = VideoDownloadUtils.class.getSimpleName();

	private final Handler mHandler;
	private final String mUrl;
	private final String mLocalPath;

	public VideoDownloadUtils(Context context, Handler handler, String url, String localPath) {
		mHandler = handler;
		mUrl = url;
		mLocalPath = localPath;
	}

	@Override
	public void run() {
		File file = new File(mLocalPath);
		try {
			// Creates any missing parent folders, because FileOutputStream fails when the
			// directory is absent.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			boolean ok;
			try {
				ok = FileUtils.download(mUrl, out, mHandler);
			} finally {
				out.close();
			}
			if (ok) {
				mHandler.obtainMessage(FileUtils.MSG_FINISH, mLocalPath).sendToTarget();
				return;
			}
		} catch (IOException e) {
			Log.e(TAG, "download " + mUrl, e);
		}
		// Reached both after a non-200 response and after any IOException.
		file.delete();
		mHandler.sendEmptyMessage(FileUtils.MSG_ERROR);
	}
}
