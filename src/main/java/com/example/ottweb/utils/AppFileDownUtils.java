/*
 * Background thread that downloads an update package into the app's files directory through
 * FileUtils.download and reports to the Handler. Start it with start, not run, so the network work
 * stays off the caller's thread.
 */
package com.example.ottweb.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 下载升级安装包到应用的files目录:
 * 进度 what=1(arg1百分比), 完成 what=2(obj为文件名, 失败时为""), 出错 what=3
 */
public class AppFileDownUtils extends Thread {
	private static final String TAG = AppFileDownUtils.class.getSimpleName();

	private final Context mContext;
	private final Handler mHandler;
	private final String mUrl;
	private final String mApkName;

	public AppFileDownUtils(Context context, Handler handler, String url, String apkName) {
		mContext = context;
		mHandler = handler;
		mUrl = url;
		mApkName = apkName;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		try {
			// 安装程序要能读取该文件
			OutputStream out = mContext.openFileOutput(mApkName, Context.MODE_WORLD_READABLE);
			boolean ok;
			try {
				ok = FileUtils.download(mUrl, out, mHandler);
			} finally {
				// Closing in finally releases the file even if download throws.
				out.close();
			}
			// A failed download leaves no partial file, and the finish message then carries an
			// empty name instead of the file name.
			if (!ok) {
				mContext.deleteFile(mApkName);
			}
			mHandler.obtainMessage(FileUtils.MSG_FINISH, ok ? mApkName : "").sendToTarget();
		} catch (IOException e) {
			Log.e(TAG, "download " + mUrl, e);
			// On an I/O error the partial file is removed and only the error message is sent; no
			// finish message follows.
			mContext.deleteFile(mApkName);
			mHandler.sendEmptyMessage(FileUtils.MSG_ERROR);
		}
	}
}
