/*
 * Stand-in for LitePal's LitePalApplication (org.litepal, not served by any registry here):
 * the Application that keeps the context DataSupport opens its database with.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	/**
	 * Before onCreate has run, this stub returns null, while LitePal's getContext throws a
	 * GlobalException when it has no context.
	 */
	public static Context getContext() {
		return sContext;
	}
}
