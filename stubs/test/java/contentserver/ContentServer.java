/*
 * Stand-in for the app's content server (not to be had here): a small working replacement on
 * com.sun.net.httpserver, listening on this machine at the address of the app's settings
 * (web_root in assets/config.properties). It serves only what the app's own Java code requests:
 * song details from songs.json, the latest version, the MV and APK files (small bytes it makes),
 * the Ali TV order check and the statistics reports, which it keeps for tests to read, as it
 * counts the version requests it answered.
 */
package contentserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ContentServer implements HttpHandler {
	/** Size of the MV and APK files it makes. */
	public static final int FILE_SIZE = 64 * 1024;

	private static ContentServer sInstance;

	private final HttpServer mServer;
	private final String mBase;
	private final String mRoot;
	private final JSONArray mSongs;
	private final List<String> mReports = Collections.synchronizedList(new ArrayList<String>());
	private volatile String mVersion = "1.0.0";
	private volatile boolean mOrdered = false;
	private volatile boolean mApkServed = true;
	private final AtomicInteger mVersionAnswers = new AtomicInteger();

	private ContentServer(URI webRoot) throws IOException {
		mBase = webRoot.getScheme() + "://" + webRoot.getHost() + ":" + webRoot.getPort();
		mRoot = webRoot.getPath();
		try (InputStream in = ContentServer.class.getResourceAsStream("songs.json")) {
			mSongs = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		mServer = HttpServer.create(new InetSocketAddress(webRoot.getHost(), webRoot.getPort()), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	/** Starts the server at the settings' web root, once. */
	public static synchronized ContentServer start(String webRoot) throws IOException {
		if (sInstance == null) {
			sInstance = new ContentServer(URI.create(webRoot));
		}
		return sInstance;
	}

	/** Back to its data: version 1.0.0, APK served, no order, no reports, no version answered. */
	public void reset() {
		mVersion = "1.0.0";
		mApkServed = true;
		mOrdered = false;
		mReports.clear();
		mVersionAnswers.set(0);
	}

	/** The latest version of the app that it offers. */
	public void setVersion(String version) {
		mVersion = version;
	}

	/** Whether it serves the APK of the version it offers, or answers 404. */
	public void setApkServed(boolean served) {
		mApkServed = served;
	}

	/** How many version requests it has answered. */
	public int versionAnswers() {
		return mVersionAnswers.get();
	}

	/** Whether the user has ordered (Ali TV order check). */
	public void setOrdered(boolean ordered) {
		mOrdered = ordered;
	}

	/** The statistics reports that arrived: "<name>?<form>". */
	public List<String> reports() {
		synchronized (mReports) {
			return new ArrayList<String>(mReports);
		}
	}

	public String mvUrl(String code) {
		return mBase + "/mv/" + code + ".mp4";
	}

	public JSONArray songs() {
		return mSongs;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.equals(mRoot + "/interface/song/detail.jsp")) {
				json(exchange, songDetail(form(body).get("songCode")));
			} else if (path.equals(mRoot + "/interface/version.jsp")) {
				JSONObject version = new JSONObject();
				version.put("version", mVersion);
				version.put("downloadURL", mBase + "/apk/ottweb-" + mVersion + ".apk");
				json(exchange, version);
				mVersionAnswers.incrementAndGet();
			} else if (path.equals(mRoot + "/interface/alimohe/isGoOrder.jsp")) {
				JSONObject order = new JSONObject();
				order.put("isHasOrder", mOrdered ? "1" : "0");
				order.put("orderUrl", mBase + mRoot + "/order/index.jsp");
				json(exchange, order);
			} else if (path.startsWith(mRoot + "/interface/statistics/")) {
				mReports.add(path.substring(path.lastIndexOf('/') + 1) + "?" + body);
				JSONObject ok = new JSONObject();
				ok.put("success", true);
				json(exchange, ok);
			} else if (path.startsWith("/mv/") || (path.startsWith("/apk/") && mApkServed)) {
				byte[] file = new byte[FILE_SIZE];
				for (int i = 0; i < file.length; i++) {
					file[i] = (byte) i;
				}
				send(exchange, 200, "application/octet-stream", file);
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private JSONObject songDetail(String code) {
		JSONObject answer = new JSONObject();
		for (int i = 0; i < mSongs.size(); i++) {
			JSONObject song = mSongs.getJSONObject(i);
			if (song.getString("code").equals(code)) {
				JSONObject message = new JSONObject(song);
				message.put("playUrl", mvUrl(code));
				answer.put("success", true);
				answer.put("message", message.toJSONString());
				return answer;
			}
		}
		answer.put("success", false);
		answer.put("message", "no song " + code);
		return answer;
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void json(HttpExchange exchange, JSONObject json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", json.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
