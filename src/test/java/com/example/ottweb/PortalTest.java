/*
 * Launches MainActivity with authentication accepted and checks how the portal WebView is loaded,
 * how keys and links are routed and what the page can read. Keys reach the page as
 * javascript:moveDir calls, links starting with js/ go to the named API and other links are loaded
 * by the client with headers and cookies. The welcome view hides only after onPageFinished has
 * been called once with a param or twice without, followed by five seconds of looper time; until
 * then a 60-second timer can end the activity.
 */
package com.example.ottweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.ottweb.entity.SongInfo;
import com.example.ottweb.manager.PlayManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Portal, keys on the portal, page links, error page, parameters bridge. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
	private MainActivity main;
	private WebView webView;
	private ShadowWebView web;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		// Accepting authentication makes MainActivity load the portal instead of stopping at a
		// refusal dialog.
		TestHost.orderPlugin.setAccept(true);
	}

	/**
	 * Each test launches itself, since the param extra changes how many page loads it takes to
	 * hide the welcome.
	 */
	private void launch(Intent intent) {
		main = TestHost.launch(intent).get();
		webView = main.findViewById(R.id.webview);
		web = shadowOf(webView);
	}

	@Test
	public void portalLoadsWithParamsAndHeadersAndHidesWelcomeWhenThePageFinishes() throws Exception {
		launch(new Intent().putExtra("param", "third"));

		// The query carries user id, device type, city, the param as sourcethird and the
		// authentication result.
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().matches(
				"http://127\\.0\\.0\\.1:28080/portal/index\\.jsp\\?userid=\\w+&stbType=robolectric&city=11"
						+ "&sourcethird=third&result=0.*"));
		// The same values also go out as extra HTTP headers.
		assertEquals("1.0.0", web.getLastAdditionalHttpHeaders().get("apk_version"));
		assertEquals("ALITV", web.getLastAdditionalHttpHeaders().get("market"));
		assertEquals("11", web.getLastAdditionalHttpHeaders().get("city"));
		assertEquals(View.GONE, main.findViewById(R.id.imageview_dangbei_factory_logo).getVisibility());
		assertEquals("版本号：1.0.0", ((TextView) main.findViewById(R.id.txt_version)).getText().toString());

		View welcome = main.findViewById(R.id.rl_welcome);
		// With a param, one finished page plus five seconds is enough to hide the welcome.
		web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.GONE, welcome.getVisibility());
		// The 60-second timeout no longer fires once the welcome has hidden.
		ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse("no time-out once the portal shows", main.isFinishing());
	}

	@Test
	public void portalNeedsTwoPageLoadsWithoutParam() throws Exception {
		launch(new Intent());
		View welcome = main.findViewById(R.id.rl_welcome);
		// Without a param, the first finished page leaves the welcome up; only the second hides
		// it.
		web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.GONE, welcome.getVisibility());
	}

	@Test
	public void portalTimesOutAfterSixtySeconds() throws Exception {
		launch(new Intent());
		// Sixty seconds without the portal showing brings the timeout toast and finishes the
		// activity.
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("请求超时，请重试", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void remoteKeysMoveThePage() throws Exception {
		launch(new Intent());
		// Key-up codes become moveDir arguments: direction names for the D-pad and the digit
		// itself for number keys.
		main.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals("javascript:moveDir('up')", web.getLastLoadedUrl());
		main.onKeyUp(KeyEvent.KEYCODE_7, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7));
		assertEquals("javascript:moveDir('7')", web.getLastLoadedUrl());
		main.setDisableEnterKeyEvent(true);
		main.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("enter ignored while disabled", "javascript:moveDir('7')", web.getLastLoadedUrl());
		main.setDisableEnterKeyEvent(false);
		// DPAD_CENTER counts as Enter once Enter is enabled again.
		main.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals("javascript:moveDir('enter')", web.getLastLoadedUrl());

		// the WebView's own key listener
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"),
				"mOnKeyListener");
		assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_DPAD_LEFT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
		assertEquals("javascript:moveDir('left')", web.getLastLoadedUrl());

		// back once the portal shows goes back in the page
		web.getWebViewClient().onPageFinished(webView, "http://127.0.0.1:28080/portal/index.jsp");
		web.getWebViewClient().onPageFinished(webView, "http://127.0.0.1:28080/portal/index.jsp");
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:moveDir('back')", web.getLastLoadedUrl());
	}

	@SuppressWarnings("removal")
	@Test
	public void backOnTheFirstPageExits() throws Exception {
		launch(new Intent());
		// The security manager turns System.exit into an exception carrying the status, and the
		// empty checkPermission lets every other check pass, setting and restoring the manager
		// included.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			// Reached only when onKeyUp returned without trying to exit.
			throw new AssertionError("back on the first page did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored even on failure so later tests run under the previous manager.
			System.setSecurityManager(before);
		}
	}

	@Test
	public void pageLinksCallTheApisAndOtherLinksLoadWithCookiesAndHeaders() throws Exception {
		launch(new Intent());
		WebViewClient client = web.getWebViewClient();

		// The JSON is URL-encoded, so the slash in the name travels as %2F and cannot split the
		// link's path; the song is queued and the named callback gets isContainByList 0.
		assertTrue(client.shouldOverrideUrlLoading(webView,
				"js/video/addSong/" + java.net.URLEncoder.encode(
						"{\"code\":\"10000101\",\"id\":\"101\",\"name\":\"a/b\",\"callback\":\"added\"}", "UTF-8")));
		SongInfo song = PlayManager.getInstance().getPlayingSong();
		assertEquals("10000101", song.code);
		assertEquals("name with a slash survives", "a/b", song.song_name);
		assertEquals("javascript:added({\"isContainByList\":0})", web.getLastLoadedUrl());

		String page = "http://127.0.0.1:28080/portal/list.jsp";
		// A plain http link is consumed and loaded by the client itself, with the market header
		// and a deviceModel cookie set for it.
		assertTrue(client.shouldOverrideUrlLoading(webView, page));
		assertEquals(page, web.getLastLoadedUrl());
		assertEquals("ALITV", web.getLastAdditionalHttpHeaders().get("market"));
		assertTrue(CookieManager.getInstance().getCookie(page).contains("deviceModel=robolectric"));
	}

	@Test
	public void loadErrorShowsTheErrorPageWhichGoesBackToTheFailingUrl() throws Exception {
		launch(new Intent());
		WebViewClient client = web.getWebViewClient();
		String failing = "http://127.0.0.1:28080/portal/missing.jsp";
		// A host lookup error loads the bundled error page in place of the failing URL.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "not found", failing);
		assertEquals("file:///android_asset/error.html", web.getLastLoadedUrl());

		// The error page's first href is followed the way the WebView would; the client maps it
		// back to the URL that failed.
		String errorPage = new String(main.getAssets().open("error.html").readAllBytes(), "UTF-8");
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]+)\"").matcher(errorPage);
		assertTrue(link.find());
		client.shouldOverrideUrlLoading(webView, link.group(1));
		assertEquals(failing, web.getLastLoadedUrl());
	}

	@Test
	public void parametersBridgeGivesTheDeviceAndOrderState() throws Exception {
		launch(new Intent());
		MainActivity.WebViewParameterToJs params = (MainActivity.WebViewParameterToJs) web
				.getJavascriptInterface("WebViewParams");
		// getParameter returns a JSON string, and every listed key must be present in it.
		JSONObject json = new JSONObject(params.getParameter());
		for (String key : new String[] { "userid", "stbType", "city", "apk_version", "appName", "market", "ip", "mac",
				"deviceSerialNo" }) {
			assertTrue(key, json.has(key));
		}
		assertEquals("ALITV", json.getString("market"));
		// isHasOrder starts at 0; setIsHasOrder takes a string and changes what later getParameter
		// calls report.
		assertEquals(0, json.getInt("isHasOrder"));
		params.setIsHasOrder("1");
		assertEquals(1, new JSONObject(params.getParameter()).getInt("isHasOrder"));
		// Reading and setting parameters leaves the play list untouched.
		assertNull(PlayManager.getInstance().getPlayingSong());
	}
}
