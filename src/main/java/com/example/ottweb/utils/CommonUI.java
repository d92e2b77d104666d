/*
 * Shows a long toast; call it from a thread with a Looper, normally the main thread.
 */
package com.example.ottweb.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class CommonUI {

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
