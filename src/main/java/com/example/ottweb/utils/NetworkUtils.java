/*
 * Checks for an active, connected network and, when there is none, shows a message through
 * CommonUI before returning false. A missing ConnectivityManager also counts as no network.
 */
package com.example.ottweb.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

	/** 没有网络连接时提示用户 */
	public static boolean checkNetwork(Activity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected) {
			CommonUI.showMessage(activity, "网络未连接，请检查网络设置");
		}
		return connected;
	}
}
