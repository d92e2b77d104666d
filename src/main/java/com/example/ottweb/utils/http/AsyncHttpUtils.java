/*
 * Sends GET requests through one shared AsyncHttpClient, so all callers share its settings.
 * Responses come back through the given handler.
 */
package com.example.ottweb.utils.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * android-async-http 请求
 */
public class AsyncHttpUtils {
	private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		CLIENT.get(url, params, handler);
	}
}
