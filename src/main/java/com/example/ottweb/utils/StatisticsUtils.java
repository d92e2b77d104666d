/*
 * Builds statistics reports that share one set of device fields from deviceParams and add their
 * own event fields. They are POSTed as forms through HttpComm to paths under
 * HttpContains.STATISTICS, and only the response code or the exception is logged. The uninstall
 * URL carries the same device fields as a query string instead. Use-time reporting reads the
 * counter kept by SharedPreferencesUtil and then resets it.
 */
package com.example.ottweb.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.example.ottweb.entity.SongInfo;
import com.example.ottweb.utils.http.HttpComm;
import com.example.ottweb.utils.http.HttpContains;
import com.example.ottweb.utils.http.OnHttpPostListener;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计上报: 安装/升级, 使用时长, 演唱得分, 卸载反馈地址
 */
public class StatisticsUtils {
	private static final String TAG = StatisticsUtils.class.getSimpleName();
	private static final int WHAT_STATISTICS = 9000;

	public enum AppType {
		INSTALL, UPDATE
	}

	/** 安装或升级后第一次使用 */
	public static void sendFirstUseStatisticsInfo(Context context, AppType type) {
		List<NameValuePair> params = deviceParams(context);
		// The enum name in lower case gives "install" or "update".
		params.add(new BasicNameValuePair("type", type.name().toLowerCase()));
		send(HttpContains.STATISTICS + "first_use.jsp", params);
	}

	/** 上报累计的使用时长, 上报后重新计时 */
	public static void sendUseTimeStatisticsInfo(Context context) {
		List<NameValuePair> params = deviceParams(context);
		params.add(new BasicNameValuePair("useTime", String.valueOf(SharedPreferencesUtil.getUseTime())));
		// The counter is zeroed as soon as it is read, before the request starts, so the next
		// report counts only time after this point.
		SharedPreferencesUtil.setUseTime(0);
		send(HttpContains.STATISTICS + "use_time.jsp", params);
	}

	/** 演唱得分 */
	public static void sendMediaPlayScoreStatisticsInfo(Context context, int avScore, SongInfo song, long duration) {
		List<NameValuePair> params = deviceParams(context);
		params.add(new BasicNameValuePair("score", String.valueOf(avScore)));
		params.add(new BasicNameValuePair("songCode", song.code));
		params.add(new BasicNameValuePair("songName", song.song_name));
		params.add(new BasicNameValuePair("duration", String.valueOf(duration)));
		send(HttpContains.STATISTICS + "score.jsp", params);
	}

	/** 卸载后打开的反馈页面 */
	public static String getUninstallFeedbackUrl(Context context) {
		// URLEncodedUtils encodes each name and value as UTF-8; e.g. a model name with a space
		// becomes '+' in the query.
		return HttpContains.STATISTICS + "uninstall.jsp?" + URLEncodedUtils.format(deviceParams(context), "UTF-8");
	}

	private static List<NameValuePair> deviceParams(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String mac = DeviceInfoUtils.getMacAddress(context);
		String userId = DeviceUtils.getDevideId(context);
		// When ANDROID_ID is empty, the MAC with its colons removed is used as the userid, so six
		// colon-separated pairs become twelve hex digits. The raw MAC is still sent separately as
		// mac.
		params.add(new BasicNameValuePair("userid", TextUtils.isEmpty(userId) ? mac.replaceAll(":", "") : userId));
		params.add(new BasicNameValuePair("stbType", DeviceInfoUtils.getModel()));
		params.add(new BasicNameValuePair("city", ConfigUtils.getInstance(context).getProvinceCode()));
		params.add(new BasicNameValuePair("apk_version", DeviceUtils.getVersion(context)));
		params.add(new BasicNameValuePair("market", MarketConfigUtils.getInstance(context).getMarket()));
		params.add(new BasicNameValuePair("ip", DeviceInfoUtils.getIPAddress(context)));
		params.add(new BasicNameValuePair("mac", mac));
		params.add(new BasicNameValuePair("deviceSerialNo", DeviceInfoUtils.getSerialNo()));
		return params;
	}

	/**
	 * WHAT_STATISTICS only tags the callbacks. The listener only logs, so results never reach the
	 * caller.
	 */
	private static void send(final String url, List<NameValuePair> params) {
		new HttpComm().postHttp(WHAT_STATISTICS, url, null, params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				Log.d(TAG, url + " -> " + code);
			}

			@Override
			public void onException(int what, Exception e) {
				Log.e(TAG, url, e);
			}
		});
	}
}
