/*
 * Launch screen that, on creation, sends the install statistic on first use and the accumulated
 * use-time statistic, binds the order service through OrderHelper's shared connection, and then
 * forwards to MainActivity with the incoming param extra. It finishes at once only when
 * authentication is disabled; otherwise it stays until an EventBus tag event of finish_activity
 * arrives. onDestroy unbinds the same connection.
 */
package com.example.ottweb.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ottweb.MainActivity;
import com.example.ottweb.R;
import com.example.ottweb.entity.EventBusBaseEntry;
import com.example.ottweb.entity.EventBusStringTagEntry;
import com.example.ottweb.utils.ConfigUtils;
import com.example.ottweb.utils.OrderHelper;
import com.example.ottweb.utils.SharedPreferencesUtil;
import com.example.ottweb.utils.StatisticsUtils;

public class WelComeActivity extends BaseActivity {

	public static int WINDOW_WIDTH;
	public static int WINDOW_HEIGHT;

	private final String TAG = WelComeActivity.class.getSimpleName();
	private RelativeLayout fatherLayout;
	private TextView versionName;
	private Handler mHandler = new Handler() {
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		// The flag is cleared right after sending, so the install statistic goes out only once.
		if (SharedPreferencesUtil.getFirstSplash()) {// 如果是第一次调用该App则把安装统计一次
			StatisticsUtils.sendFirstUseStatisticsInfo(this, StatisticsUtils.AppType.INSTALL);
            SharedPreferencesUtil.setFirstSplash(false);
		}
		// The use time is the total that BaseActivity writes on each pause.
		if (SharedPreferencesUtil.getUseTime() > 0) {// 用户使用App的使用时长大于0则统计
			StatisticsUtils.sendUseTimeStatisticsInfo(this);
		}

		//绑定订购服务
		Intent mIntent = new Intent("com.ott.plugin.service.IMyService");
		bindService(mIntent, OrderHelper.getInstance().getServiceConnection(),
				BIND_AUTO_CREATE);

		// A zero delay still defers gotoHome until after onCreate returns, through the main
		// looper's queue.
		mHandler.postDelayed(new Runnable() {//0不延时执行
			@Override
			public void run() {
				gotoHome();
			}
		}, 0);
	}

	private void gotoHome() {
		Log.e(TAG, "goHome");
		String command = "";
		Intent mIntent = getIntent();
		Intent mNewIntent = new Intent(this, MainActivity.class);
		if (mIntent != null) {
			// A missing extra gives null, which is passed on unchanged.
			command = mIntent.getStringExtra("param");
			mNewIntent.putExtra("param", command);
		}
		startActivity(mNewIntent);
		// With authentication enabled this screen stays in the back stack until the
		// finish_activity event arrives.
		if (!ConfigUtils.getInstance(this).getEnabledAuthentication()) {
			this.finish();
		}
	}

	protected String getVersionName() {
		String versionName = null;
		try {
			PackageManager mPackageManager = this.getPackageManager();
			PackageInfo mPackageInfo;
			mPackageInfo = mPackageManager.getPackageInfo(getPackageName(), 0);
			versionName = mPackageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null when the package lookup fails.
		return versionName;
	}
	
    @Override
    public void onEventMainThread(EventBusBaseEntry event) {
        if (event instanceof EventBusStringTagEntry) {
            EventBusStringTagEntry entry = (EventBusStringTagEntry) event;
            if ("finish_activity".equals(entry.getTag())) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解绑定定服务
        Log.d("OrderHelper", "unbindService");
        // Pairs with the bindService call in onCreate.
        unbindService(OrderHelper.getInstance().getServiceConnection());
    }

}
