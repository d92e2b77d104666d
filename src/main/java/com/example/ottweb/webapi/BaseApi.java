/*
 * Base for objects that the page calls by name; each subclass gives that name. loadJs runs a
 * javascript: URL that calls the page's callback, and posts to the main thread when called from
 * another thread because WebView must be used on the UI thread.
 */
package com.example.ottweb.webapi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * 页面可调用的接口(js/&lt;api&gt;/&lt;method&gt;/&lt;param&gt;)的基类
 */
public abstract class BaseApi {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** 页面中使用的接口名 */
	protected abstract String getJsName();

	/** 调用页面的回调函数 */
	protected void loadJs(WebView webView, String callback) {
		loadJs(webView, callback, "");
	}

	/** 以json为参数调用页面的回调函数 */
	protected void loadJs(final WebView webView, String callback, String json) {
		if (webView == null || TextUtils.isEmpty(callback)) {
			return;
		}
		// E.g. callback "onPay" with json {"a":1} gives javascript:onPay({"a":1}).
		final String js = "javascript:" + callback + "(" + (json == null ? "" : json) + ")";
		if (Looper.myLooper() == Looper.getMainLooper()) {
			webView.loadUrl(js);
		} else {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(js);
				}
			});
		}
	}
}
