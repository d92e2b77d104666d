/*
 * Keeps the page-callable APIs in a map keyed by their js name and dispatches page calls by
 * reflection. optMether looks up the API, prefers a public method of that name with one String
 * parameter, and otherwise calls a no-argument method of that name. The constructor registers the
 * video, activity and AliPayApi instances and then binds them to the WebView.
 */
package com.example.ottweb.webapi;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 管理页面可调用的接口, 按接口名和方法名分发页面的调用
 */
public class WebApiManager {
	private static final String TAG = WebApiManager.class.getSimpleName();

	private final Map<String, BaseApi> mApis = new HashMap<String, BaseApi>();
	private final Activity mActivity;
	private EditText mEditText;

	public WebApiManager(Activity activity, WebView webView) {
		mActivity = activity;
		VideoApi video = new VideoApi();
		video.setActivity(activity);
		addApi(video);
		addApi(new ActivityApi());
		AliPayApi aliPay = new AliPayApi();
		aliPay.setActivity(activity);
		addApi(aliPay);
		// Must follow the addApi calls, because setInWebView casts the registered instances and a
		// missing one would throw there.
		setInWebView(webView);
	}

	/** 接口回调所在的WebView */
	public void setInWebView(WebView webView) {
		((VideoApi) getApiByName(VideoApi.JS_NAME)).setWebView(webView);
		((ActivityApi) getApiByName("activity")).setWebView(webView,
				mActivity.getResources().getDisplayMetrics().widthPixels);
		((AliPayApi) getApiByName(AliPayApi.JS_NAME)).setWebView(webView);
	}

	public void setEditText(EditText editText) {
		mEditText = editText;
	}

	public BaseApi getApiByName(String jsName) {
		return mApis.get(jsName);
	}

	/** 添加接口, 替换同名的接口 */
	public void addApi(BaseApi api) {
		mApis.put(api.getJsName(), api);
	}

	/**
	 * 调用接口的方法: 有一个字符串参数的方法传入param, 否则调用无参数的方法
	 */
	public void optMether(String apiName, String methodName, String param) {
		BaseApi api = getApiByName(apiName);
		if (api == null) {
			Log.e(TAG, "unknown api " + apiName);
			return;
		}
		Method noParam = null;
		// getMethods lists only public methods, inherited ones included. The String overload wins
		// even if the no-argument one comes first in the array.
		for (Method method : api.getClass().getMethods()) {
			if (!method.getName().equals(methodName)) {
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			if (types.length == 1 && types[0] == String.class) {
				invoke(api, method, param);
				return;
			} else if (types.length == 0) {
				noParam = method;
			}
		}
		if (noParam != null) {
			invoke(api, noParam);
		} else {
			Log.e(TAG, "unknown method " + apiName + "." + methodName);
		}
	}

	private void invoke(BaseApi api, Method method, Object... args) {
		try {
			// Exceptions thrown inside the method arrive wrapped and are only logged, so a failing
			// call never reaches the page.
			method.invoke(api, args);
		} catch (Exception e) {
			Log.e(TAG, "call " + method, e);
		}
	}
}
