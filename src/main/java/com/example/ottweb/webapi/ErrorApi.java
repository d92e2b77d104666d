/*
 * Lets the error page, registered under the name "error", reload the URL that failed into the same
 * WebView.
 */
package com.example.ottweb.webapi;

import android.webkit.WebView;

/**
 * 错误页面的接口: 重新加载出错的页面
 */
public class ErrorApi extends BaseApi {
	private final WebView mWebView;
	private final String mFailingUrl;

	public ErrorApi(WebView webView, String failingUrl) {
		mWebView = webView;
		mFailingUrl = failingUrl;
	}

	@Override
	protected String getJsName() {
		return "error";
	}

	public void reload() {
		mWebView.loadUrl(mFailingUrl);
	}
}
