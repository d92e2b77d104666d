/*
 * Stand-in for the Ali TV SDK's listener interfaces (com.de.aligame, billing and sign-in; not served by
 * any registry): the callbacks this project implements.
 */
package com.de.aligame.core.api;

public class Listeners {

	public interface IInitListener {
		void onInitFinish();

		void onInitError(String msg);
	}

	public interface IAuthListener {
		void onAuthSucess(int userId);

		void onAuthError(int errCode, String errMsg);

		void onAuthCancel();

		void onLogout();
	}

	public interface IPayListener {
		void onSuccess(String orderId, int extraCode);

		void onCancel(String orderId, int extraCode);

		void onError(String orderId, int errCode, String errMsg);

		void onError(String s, String s1);
	}
}
