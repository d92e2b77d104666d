/*
 * Singleton stack of open activities in push order; the last one pushed is the current one, and
 * exitApplication finishes them all.
 */
package com.example.ottweb.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中打开的Activity, 用于退出应用
 */
public class ApplicationManager {
	private static final ApplicationManager INSTANCE = new ApplicationManager();

	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static ApplicationManager getInstance() {
		return INSTANCE;
	}

	public synchronized void pushActivity(Activity activity) {
		mActivities.add(activity);
	}

	/** 移出栈并结束 */
	public synchronized void finishActivity(Activity activity) {
		// Only an activity that was on the stack is finished here, and one already finishing is
		// not asked again.
		if (mActivities.remove(activity) && !activity.isFinishing()) {
			activity.finish();
		}
	}

	public synchronized Activity getCurrentActivity() {
		return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
	}

	/** 结束所有Activity */
	public synchronized void exitApplication(Context context) {
		// Loops over a copy so the list may change during the loop without a
		// ConcurrentModificationException; the stack is emptied afterwards.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivities.clear();
	}
}
