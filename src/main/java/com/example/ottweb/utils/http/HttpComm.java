/*
 * Runs each request on a new thread with 15-second connect and read timeouts, then posts the
 * status code and body, or the IOException, to the listener on the main thread. postHttp
 * form-encodes its pairs into a POST body, and getHttp appends an already encoded query string.
 * Both end in request, where a non-null body is what makes the call a POST.
 */
package com.example.ottweb.utils.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * HTTP 请求: 在后台线程执行, 结果在主线程回调 OnHttpPostListener
 */
public class HttpComm {
	private static final int TIMEOUT = 15000;
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** POST 表单参数 */
	public void postHttp(int what, String url, Map<String, String> headers, List<NameValuePair> params,
			OnHttpPostListener listener) {
		// A null list still gives a non-null empty body, so the request stays a POST.
		String body = params == null ? "" : URLEncodedUtils.format(params, "UTF-8");
		request(what, url, headers, body, listener);
	}

	/** GET, params 为已编码的查询串 */
	public void getHttp(int what, String url, Map<String, String> headers, String params,
			OnHttpPostListener listener) {
		// Joins with '&' when the URL already has a query; e.g. "a.jsp?x=1" plus "y=2" gives
		// "a.jsp?x=1&y=2".
		String fullUrl = params == null || params.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + params;
		request(what, fullUrl, headers, null, listener);
	}

	private void request(final int what, final String url, final Map<String, String> headers, final String body,
			final OnHttpPostListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (headers != null) {
						for (Map.Entry<String, String> header : headers.entrySet()) {
							conn.setRequestProperty(header.getKey(), header.getValue());
						}
					}
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					final int code = conn.getResponseCode();
					// For status 400 and above the body is in the error stream, which may be null,
					// hence the empty-string fallback; the listener still receives the code.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					final String content = in == null ? "" : read(in);
					conn.disconnect();
					if (listener != null) {
						MAIN.post(new Runnable() {
							@Override
							public void run() {
								listener.onHttpRespondContent(what, code, content);
							}
						});
					}
				} catch (final IOException e) {
					if (listener != null) {
						MAIN.post(new Runnable() {
							@Override
							public void run() {
								listener.onException(what, e);
							}
						});
					}
				}
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// Decodes as UTF-8 whatever charset the response declares.
		return out.toString("UTF-8");
	}
}
