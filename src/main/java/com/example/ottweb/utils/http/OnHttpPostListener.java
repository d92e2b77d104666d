/*
 * Receives HttpComm results, each tagged with the caller's what value so that requests can be told
 * apart.
 */
package com.example.ottweb.utils.http;

/**
 * HTTP 请求结果, 在主线程回调
 */
public interface OnHttpPostListener {
	void onHttpRespondContent(int what, int code, String content);

	void onException(int what, Exception e);
}
