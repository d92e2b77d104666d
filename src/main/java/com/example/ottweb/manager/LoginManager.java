/*
 * Process-wide singleton holding one login flag, which starts false; isLogin only reads it.
 */
package com.example.ottweb.manager;

/**
 * 登录状态
 */
public class LoginManager {
	private static final LoginManager INSTANCE = new LoginManager();
	private boolean mIsLogin = false;

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public boolean isLogin() {
		return mIsLogin;
	}
}
