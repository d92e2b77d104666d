/*
 * Application subclass that keeps the application context in a static field for app-wide access
 * and installs the crash handler at startup; login() fills a UserInfo from device data when
 * LoginManager reports no login.
 */
package com.example.ottweb;

import android.content.Context;

import com.example.ottweb.entity.UserInfo;
import com.example.ottweb.manager.LoginManager;
import com.example.ottweb.utils.AndroidUtils;
import com.example.ottweb.utils.DeviceUtils;
import com.example.ottweb.utils.VersionControlUtil;

import org.litepal.LitePalApplication;

public class OttApplication extends LitePalApplication {

	public static boolean mALiPayInit = false;

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before the crash handler init, so getContext() returns null only before onCreate
		// has run.
		mContext = getApplicationContext();
		/* 异常崩溃捕捉帮助类 */
		CrashHandler.getInstance().init(mContext);
	}

	/**
	 * 获取全局上下文
	 **/
	public static Context getContext() {
		return mContext;
	}

	/** 登录 */
	protected void login() {
		if (!LoginManager.getInstance().isLogin()) {
			UserInfo user = new UserInfo();
			final String macAddress = DeviceUtils.getMac(mContext);
			// Fields are set only when a non-empty MAC address was read, and the MAC serves as
			// both user ID and password.
			if (macAddress != null && !"".equals(macAddress)) {
				user.setUserId(macAddress);
				user.setUserPwd(macAddress);
				user.setCustome(VersionControlUtil.getCustomer(this));
				user.setRegion(VersionControlUtil.getRegion(this));
				user.setVersionName(AndroidUtils.getAppVersionName(this));
			}
		}
	}
}
