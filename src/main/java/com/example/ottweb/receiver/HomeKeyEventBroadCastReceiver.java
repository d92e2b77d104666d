/*
 * Ends every tracked activity through ApplicationManager when the system reports the Home key.
 */
package com.example.ottweb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.ottweb.utils.ApplicationManager;

/**
 * Home键广播: 按下Home键时退出应用
 */
public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
	private static final String SYSTEM_REASON = "reason";
	private static final String SYSTEM_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast for several reasons, so the reason extra must
		// equal homekey; other reasons and a missing extra are ignored.
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& SYSTEM_HOME_KEY.equals(intent.getStringExtra(SYSTEM_REASON))) {
			ApplicationManager.getInstance().exitApplication(context);
		}
	}
}
