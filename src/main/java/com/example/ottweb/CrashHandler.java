/*
 * Installs one process-wide handler for uncaught exceptions. It logs the crash with the thread
 * name and the package, then passes the same exception to whatever handler was set before init
 * ran.
 */
package com.example.ottweb;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理: 记录崩溃日志后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		// The check stops a second init call from saving this handler as its own predecessor,
		// which would make uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "crash in " + thread.getName() + " of " + mContext.getPackageName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
