/*
 * Stand-in for the Ali TV SDK (com.de.aligame, billing and sign-in; not served by any registry):
 * a plain stand-in that lets the app's payment code run. Nobody is signed in and nothing is paid:
 * sign-in answers onAuthCancel and a payment answers onCancel, unless a test's own call to
 * setSignedIn/setPaid says otherwise. Answers arrive later on the main thread, as the SDK's screens would.
 */
package com.de.aligame.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.de.aligame.core.api.Listeners;

import java.util.List;

public class AliTvSdk {
	private static final int USER_ID = 1;
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private static boolean sSignedIn = false;
	private static boolean sPaid = false;
	private static boolean sAuth = false;
	private static Listeners.IAuthListener sAuthListener;

	/** For tests only: whether the user signs in when asked. */
	public static void setSignedIn(boolean signedIn) {
		sSignedIn = signedIn;
	}

	/** For tests only: whether the user pays when asked. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static void logSwitch(boolean on) {
	}

	public static void init(Context context, String appKey, String appSecret,
			final Listeners.IInitListener initListener, Listeners.IAuthListener authListener) {
		sAuthListener = authListener;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				initListener.onInitFinish();
			}
		});
	}

	public static void destroy() {
		sAuthListener = null;
		sAuth = false;
	}

	public static void pay(String title, String amount, Listeners.IPayListener listener) {
		answer(null, listener);
	}

	public static void pay(String title, String subjectId, String amount, Listeners.IPayListener listener) {
		answer(null, listener);
	}

	public static void payFromServer(String title, String amount, String orderId, String notifyUrl,
			Listeners.IPayListener listener) {
		answer(orderId, listener);
	}

	public static void payFromServer(String title, String amount, String orderId, String notifyUrl,
			String subjectId, Listeners.IPayListener listener) {
		answer(orderId, listener);
	}

	public static void repayFromServer(String subject, String orderId, String interval, List<String> priceList,
			String description, String title, String notifyUrl, String subjectId, Listeners.IPayListener listener) {
		answer(orderId, listener);
	}

	private static void answer(final String orderId, final Listeners.IPayListener listener) {
		final boolean paid = sPaid;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					listener.onSuccess(orderId, 0);
				} else {
					listener.onCancel(orderId, 0);
				}
			}
		});
	}

	public static class Account {

		public static boolean isAuth() {
			return sAuth;
		}

		public static void checkAuthAndLogin() {
			final Listeners.IAuthListener listener = sAuthListener;
			final boolean signedIn = sSignedIn;
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					sAuth = signedIn;
					if (listener == null) {
						return;
					}
					if (signedIn) {
						listener.onAuthSucess(USER_ID);
					} else {
						listener.onAuthCancel();
					}
				}
			});
		}
	}
}
