/*
 * Runs the app's whole start path under Robolectric and prints what it sees; it asserts nothing.
 * TestHost prepares the host, and the launcher intent goes through WelComeActivity to
 * MainActivity. The WebView's last URL and headers, any showing dialog and the last toast then go
 * to standard output. It fails only if startup throws.
 */
package com.example.ottweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.view.View;
import android.view.ViewGroup;

/**
 * Starts the app as the box does (README: the start command): the content server and the box's
 * plugins come up, the launcher starts WelComeActivity, and what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		TestHost.setUp();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity main = TestHost.launch(launcher).get();

		ShadowWebView web = shadowOf((android.webkit.WebView) main.findViewById(R.id.webview));
		System.out.println("WebView loaded: " + web.getLastLoadedUrl());
		System.out.println("WebView headers: " + web.getLastAdditionalHttpHeaders());
		// getLatestDialog may be null or already dismissed, so only a showing dialog is printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Collects the text of every TextView under the view, depth first, each followed by a space;
	 * other leaf views add nothing.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
