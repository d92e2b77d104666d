/*
 * Client for a bound ordering plugin service. The ServiceConnection from getServiceConnection
 * stores the IMyService proxy when binding succeeds and clears it on disconnect, and the order
 * calls forward to that proxy. When the service is absent or a call throws, callers still get a
 * JSON string with RESULT "-1" and a message instead of an exception.
 */
package com.example.ottweb.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ott.plugin.service.IMyService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 订购插件的客户端: 鉴权与增值业务订购
 */
public class OrderHelper {
	private static final String TAG = "OrderHelper";
	private static final OrderHelper INSTANCE = new OrderHelper();

	/**
	 * volatile so that a call on any thread sees the latest connect or disconnect.
	 */
	private volatile IMyService mService;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected " + name);
			mService = IMyService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisconnected " + name);
			mService = null;
		}
	};

	public static OrderHelper getInstance() {
		return INSTANCE;
	}

	public ServiceConnection getServiceConnection() {
		return mServiceConnection;
	}

	/** 鉴权, 结果同时保存为 AUTHENTICATION_RESULT */
	public String authentication() {
		// Starts with the "not connected" failure, so it is the result whenever no proxy is
		// present.
		String result = failure("订购服务未连接");
		if (mService != null) {
			try {
				result = mService.authentication();
			} catch (Exception e) {
				Log.e(TAG, "authentication", e);
				result = failure("订购服务不可用");
			}
		}
		// The failure JSON is saved too, so a later failure overwrites an earlier successful
		// result.
		SharedPreferencesUtil.saveString("AUTHENTICATION_RESULT", result);
		return result;
	}

	/** 增值业务订购 */
	public String ValueAddedOrder(Map<String, String> params) {
		if (mService == null) {
			return failure("订购服务未连接");
		}
		try {
			return mService.valueAddedOrder(params);
		} catch (Exception e) {
			Log.e(TAG, "ValueAddedOrder", e);
			return failure("订购服务不可用");
		}
	}

	private static String failure(String message) {
		try {
			return new JSONObject().put("RESULT", "-1").put("MESSAGE", message).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
