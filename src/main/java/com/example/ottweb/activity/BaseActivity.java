/*
 * Shared base for the app's activities. On creation it pushes itself onto ApplicationManager's
 * stack, registers with the default EventBus, starts the music service if it is not running and
 * registers a receiver for system-dialog-close broadcasts; onDestroy undoes each registration.
 * onResume and onPause bracket a timer that adds foreground time to a persisted total. Subclasses
 * also get helpers for toasts, one reusable progress dialog and device cookies for WebView pages.
 */
package com.example.ottweb.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.example.ottweb.R;
import com.example.ottweb.entity.EventBusBaseEntry;
import com.example.ottweb.manager.ServiceManager;
import com.example.ottweb.receiver.HomeKeyEventBroadCastReceiver;
import com.example.ottweb.server.Mp3PlayerService;
import com.example.ottweb.utils.ApplicationManager;
import com.example.ottweb.utils.DeviceInfoUtils;
import com.example.ottweb.utils.SharedPreferencesUtil;
import com.example.ottweb.view.ComProgressDialog;

import de.greenrobot.event.EventBus;

public class BaseActivity extends Activity {
	/*****************************************************************
	 * data & variable
	 *****************************************************************/
	/** home键广播接收器 */
	private HomeKeyEventBroadCastReceiver mHomeKeyEventBroadCastReceiver = null;
	private ComProgressDialog mComProgressDialog;
	
	//====用户使用APP的时长
	private long mUseTimeTotal = -1;
	private long mBeginTime = 0;
	private long mEndTime = 0;

	public void showToast(String mString) {
		Toast.makeText(getApplicationContext(), mString, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationManager.getInstance().pushActivity(this);
		// Guarded so a repeated call cannot register the same subscriber twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// ///// 启动播放音乐服务 /////
		if (!ServiceManager.isServiceRunning(this, Mp3PlayerService.class.getName())) {
			final Intent intentService = new Intent(this, Mp3PlayerService.class);
			startService(intentService);
		}
		// ///// 启动播放音乐服务 /////

		// ///// Home键广播 /////
		if (mHomeKeyEventBroadCastReceiver == null) {
			mHomeKeyEventBroadCastReceiver = new HomeKeyEventBroadCastReceiver();
			IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(mHomeKeyEventBroadCastReceiver, homeFilter);
		}
		// ///// Home键广播 /////
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		mUseTimeTotal = SharedPreferencesUtil.getUseTime();
		//====开始计时
		mBeginTime  = System.currentTimeMillis();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		//====结束计时
		mEndTime = System.currentTimeMillis();
		//====设置时间
		mUseTimeTotal = mUseTimeTotal + mEndTime - mBeginTime;
		SharedPreferencesUtil.setUseTime(mUseTimeTotal);
	}
	
	public long getBeginTime(){
		return mBeginTime;
	}

	/**
	 * 更新Cookies的值
	 */
	public void updateCookies(WebView view, String strUrl) {
		// createInstance must come before the CookieSyncManager.getInstance() call at the end,
		// which throws otherwise; the closing sync() persists the five cookies, each set by its
		// own setCookie call for strUrl.
		CookieSyncManager.createInstance(BaseActivity.this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// cookie赋值
		cookieManager.setCookie(strUrl, String.format("ip=%s", DeviceInfoUtils.getIPAddress(this)));
		cookieManager.setCookie(strUrl, String.format("mac=%s", DeviceInfoUtils.getMacAddress(this)));
		cookieManager.setCookie(strUrl, String.format("deviceModel=%s", DeviceInfoUtils.getModel()));
		cookieManager.setCookie(strUrl, String.format("deviceSerialNo=%s", DeviceInfoUtils.getSerialNo()));
		cookieManager.setCookie(strUrl, String.format("userAgent=%s", view.getSettings().getUserAgentString()));

		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 显示Progress
	 */
	public void showProgress() {
		// The dialog is created lazily and reused, and show() is skipped while it is already
		// visible.
		if (mComProgressDialog == null) {
			mComProgressDialog = new ComProgressDialog(this, R.style.dialog);
		}
		if (!mComProgressDialog.isShowing()) {
			mComProgressDialog.show();
		}
	}

	/**
	 * 关闭Progress
	 */
	public void closeProgress() {
		if (mComProgressDialog != null && mComProgressDialog.isShowing()) {
			mComProgressDialog.dismiss();
		}
	}

	/**
	 * EventBus:实现了publisher订阅, 他们通过显式注册对事件、事件的Data表达出兴趣
	 */
	public void onEventMainThread(EventBusBaseEntry event) {}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed before the activity goes away, so the dialog window is not left attached to a
		// destroyed activity.
		closeProgress();
		ApplicationManager.getInstance().finishActivity(this);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		/** 注销home键广播接收器 */
		if (mHomeKeyEventBroadCastReceiver != null) {
			unregisterReceiver(mHomeKeyEventBroadCastReceiver);
		}
	}

}
