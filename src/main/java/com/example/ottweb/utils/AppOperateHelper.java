/*
 * Singleton client for the market's AppOperateAidl service. Callers bind with
 * getServiceConnection, the connection stores the interface, and the two query methods use it.
 * Before the service connects, or after it disconnects, they return false and an empty string.
 */
package com.example.ottweb.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.example.ottweb.OttApplication;
import com.ihome.android.market2.aidl.AppOperateAidl;

/**
 * 应用市场升级服务的客户端
 */
public class AppOperateHelper {
	private static final String TAG = "AppOperateHelper";
	private static final AppOperateHelper INSTANCE = new AppOperateHelper();

	/**
	 * Written by the connection callbacks and read from whatever thread asks, so it is volatile.
	 */
	private volatile AppOperateAidl mService;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = AppOperateAidl.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	public static AppOperateHelper getInstance() {
		return INSTANCE;
	}

	public ServiceConnection getServiceConnection() {
		return mServiceConnection;
	}

	/** 市场是否有新版本 */
	public boolean appUpdateCheck() {
		try {
			// Any exception is logged and treated as no update, including a remote failure or the
			// service dropping between the null check and the call.
			return mService != null && mService.appUpdateCheck(OttApplication.getContext().getPackageName());
		} catch (Exception e) {
			Log.e(TAG, "appUpdateCheck", e);
			return false;
		}
	}

	/** 通过市场升级, 返回市场的结果(JSON, description 为说明) */
	public String appOperate() {
		try {
			// An empty string stands for no service or a failed call, and callers can't tell it
			// apart from an empty market reply.
			return mService == null ? "" : mService.appOperate(OttApplication.getContext().getPackageName());
		} catch (Exception e) {
			Log.e(TAG, "appOperate", e);
			return "";
		}
	}
}
