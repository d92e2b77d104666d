/*
 * Shows a full-screen popup holding a transparent WebView with JavaScript on. Pages that navigate
 * to js/ links are routed to WebApiManager.optMether instead of being loaded, and other links load
 * in the same view. Until setWebManager is called, js/ links are loaded as ordinary URLs.
 */
package com.example.ottweb.activity;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.example.ottweb.webapi.WebApiManager;

import java.net.URLDecoder;

/**
 * 显示网页的弹出窗口(点歌, 已点列表), 页面的 js/ 链接交给 WebApiManager
 */
public class WebPopupWindow extends PopupWindow {
	private final WebView mWebView;
	private WebApiManager mWebManager;

	public WebPopupWindow(Activity activity) {
		super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mWebView = new WebView(activity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.indexOf("internal://") == 0) {
					url = url.substring("internal://".length());
				}
				if (url.startsWith("js/") && mWebManager != null) {
					// The URL is decoded, then split into at most four parts, so the last argument
					// may itself contain slashes: js/play/a/b/c gives method play, then a, then
					// b/c, and missing parts become empty strings.
					String[] urlArr = URLDecoder.decode(url).split("/", 4);
					mWebManager.optMether(urlArr[1], urlArr.length > 2 ? urlArr[2] : "",
							urlArr.length > 3 ? urlArr[3] : "");
				} else {
					view.loadUrl(url);
				}
				// Returning true means the WebView never navigates on its own; each link is either
				// dispatched or reloaded through loadUrl here.
				return true;
			}
		});
		setContentView(mWebView);
		setFocusable(true);
	}

	public WebView getWebView() {
		return mWebView;
	}

	public void setWebManager(WebApiManager webManager) {
		mWebManager = webManager;
	}

	public void showUrl(String url, View parent) {
		mWebView.loadUrl(url);
		// The URL starts loading before the popup is shown, centred on the window that holds
		// parent.
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
