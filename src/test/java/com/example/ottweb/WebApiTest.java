/*
 * Sends the page's js/ links through the WebView client's shouldOverrideUrlLoading and checks what
 * follows. The results are PlayManager's song list, the javascript: callbacks loaded back into the
 * WebView, the activities started and the toasts shown. Callbacks are read from the WebView's last
 * loaded URL, so each assert has to follow the call it checks.
 */
package com.example.ottweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.de.aligame.api.AliTvSdk;
import com.example.ottweb.activity.VideoPlayActivity;
import com.example.ottweb.entity.SongInfo;
import com.example.ottweb.manager.PlayManager;
import com.example.ottweb.utils.SharedPreferencesUtil;
import com.example.ottweb.webapi.VideoApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** The page's calls (js/ links) into the APIs: playlist, activity, payments, and the dispatch rules. */
@RunWith(RobolectricTestRunner.class)
public class WebApiTest {
	private MainActivity main;
	private WebView webView;
	private ShadowWebView web;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		TestHost.orderPlugin.setAccept(true);
		main = TestHost.launch(new Intent()).get();
		webView = main.findViewById(R.id.webview);
		web = shadowOf(webView);
	}

	/** What a page link js/api/method/param does. */
	private void call(String api, String method, String param) throws Exception {
		// URL-encodes the param and appends it, or leaves it off when it is null;
		// call("video","play",null) gives js/video/play. The client must claim the URL by
		// returning true.
		String url = "js/" + api + "/" + method + (param == null ? "" : "/" + URLEncoder.encode(param, "UTF-8"));
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, url));
	}

	/**
	 * song("3") gives {"id":"3","code":"3","name":"s3","callback":"cb"}.
	 */
	private static String song(String code) {
		return "{\"id\":\"" + code + "\",\"code\":\"" + code + "\",\"name\":\"s" + code + "\",\"callback\":\"cb\"}";
	}

	/**
	 * The play list's codes in PlayManager order, the order the list assertions compare.
	 */
	private static List<String> codes() {
		List<String> codes = new ArrayList<String>();
		for (SongInfo info : PlayManager.getInstance().getSongList()) {
			codes.add(info.code);
		}
		return codes;
	}

	@Test
	public void playlistRulesAsThePageCallsThem() throws Exception {
		call("video", "addSong", song("1"));
		// A second add of code 1 is refused, and callback cb reports isContainByList 1.
		call("video", "addSong", song("1"));
		assertEquals("javascript:cb({\"isContainByList\":1})", web.getLastLoadedUrl());
		call("video", "addSongList", "{\"list\":[" + song("2") + "," + song("3") + "," + song("4") + "],\"callback\":\"done\"}");
		assertEquals("javascript:done()", web.getLastLoadedUrl());
		assertEquals(List.of("1", "2", "3", "4"), codes());

		call("video", "topSong", song("3"));
		assertEquals("not playing: the song plays first", List.of("3", "1", "2", "4"), codes());
		// An offset of 1 and a limit of 2 over 3,1,2,4 give 1 and 2, while count stays the full 4.
		// The regex strips javascript:page(...) to leave the JSON.
		call("video", "getSongList", "{\"offset\":1,\"limit\":2,\"callback\":\"page\"}");
		JSONObject page = new JSONObject(web.getLastLoadedUrl().replaceAll("^javascript:page\\((.*)\\)$", "$1"));
		assertEquals(4, page.getInt("count"));
		assertEquals("1", page.getJSONArray("list").getJSONObject(0).getString("code"));
		assertEquals(2, page.getJSONArray("list").length());

		// as in the player, where a song is playing
		((VideoApi) ReflectionHolder.webManager(main).getApiByName("video")).setIsPlay(true);
		call("video", "topSong", song("4"));
		assertEquals(List.of("3", "4", "1", "2"), codes());
		call("video", "delSong", song("3"));
		assertEquals("the playing song stays", List.of("3", "4", "1", "2"), codes());
		// upset may reorder the rest of the list, so only the head, the playing 3, is checked.
		call("video", "upset", "{}");
		assertEquals("3", codes().get(0));
		call("video", "delSongList", "{\"list\":[\"1\",\"2\"],\"callback\":\"d\"}");
		assertEquals(List.of("3", "4"), codes());
		// clearSongList keeps the playing song and reports count 1 to callback c.
		call("video", "clearSongList", "{\"callback\":\"c\"}");
		assertEquals(List.of("3"), codes());
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:c({\"count\":1,"));
		PlayManager.getInstance().playNext();
		assertNull(PlayManager.getInstance().getPlayingSong());
	}

	@Test
	public void addingASongToPlayOpensThePlayer() throws Exception {
		call("video", "addSong", "{\"code\":\"10000101\",\"isPlay\":true}");
		assertEquals("10000101", PlayManager.getInstance().getPlayingSong().code);
		assertEquals(VideoPlayActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dispatchRules() throws Exception {
		// A null param calls the method with no argument. The open call shows that a one-argument
		// method still runs when no param is given.
		call("video", "play", null);
		assertEquals("no-param method", VideoPlayActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		call("video", "open", null);
		assertEquals("one-param method with an empty param", VideoPlayActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		String before = web.getLastLoadedUrl();
		// Unknown API or method names are still claimed by the client (call asserts true), but
		// they load nothing and start nothing.
		call("nothing", "play", "{}");
		call("video", "nothing", "{}");
		assertEquals("unknown api and method ignored", before, web.getLastLoadedUrl());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void activityApiMicAndOrder() throws Exception {
		call("activity", "hasMic", "{\"callback\":\"mic\"}");
		assertEquals("javascript:mic({\"hasMic\":false})", web.getLastLoadedUrl());

		// The refusal becomes result code 1. The toast shows it as code:text, and the callback
		// gets it as RESULT with the product id and a client id.
		TestHost.orderPlugin.setAccept(false);
		call("activity", "monthOrder", "{\"callback\":\"order\",\"productid\":\"p1\",\"fee\":\"10\"}");
		assertEquals("1:订购失败", ShadowToast.getTextOfLatestToast());
		JSONObject answer = new JSONObject(web.getLastLoadedUrl().replaceAll("^javascript:order\\((.*)\\)$", "$1"));
		assertEquals("1", answer.getString("RESULT"));
		assertEquals("p1", answer.getString("PRODUCTID"));
		assertTrue(answer.getString("CLIENTID").startsWith("client-"));

		TestHost.orderPlugin.setAccept(true);
		// This order has no fee field and still succeeds with result 0.
		call("activity", "monthOrder", "{\"callback\":\"order\",\"productid\":\"p1\"}");
		assertEquals("0:订购成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void activityApiExitSavesUseTimeAndExits() throws Exception {
		// Use time starts at 1000, and the short sleep lets real time pass, so the use time that
		// exit saves must grow past it.
		SharedPreferencesUtil.setUseTime(1000);
		Thread.sleep(20);
		call("activity", "exit", null);
		assertTrue(SharedPreferencesUtil.getUseTime() > 1000);
		// The kill is recorded by Robolectric's process shadow rather than ending the run; waitFor
		// allows for it landing after the call.
		TestHost.waitFor("exit", () -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(main.isFinishing());
	}

	@Test
	public void aliPayWithoutSignInOrPaymentPaysNothing() throws Exception {
		// Not signed in: the loading dialog shows until the posted sign-in cancel arrives. Idling
		// delivers it, which shows the cancel toast and closes the dialog.
		call("AliPay", "pay", "{\"title\":\"月卡\",\"amount\":\"10\",\"returnUrl\":\"http://127.0.0.1:28080/ok\"}");
		assertTrue("loading", ShadowDialog.getLatestDialog().isShowing());
		TestHost.idle();
		assertEquals("用户取消授权", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		AliTvSdk.setSignedIn(true);
		call("AliPay", "pay", "{\"title\":\"月卡\",\"amount\":\"10\",\"returnUrl\":\"http://127.0.0.1:28080/ok\"}");
		String loaded = web.getLastLoadedUrl();
		// While the payment answer is pending, Enter loads nothing. After the cancel arrives,
		// Enter loads javascript:moveDir('enter') again.
		main.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("enter disabled while paying", loaded, web.getLastLoadedUrl());
		TestHost.idle();
		assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
		main.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("enter back after the cancel", "javascript:moveDir('enter')", web.getLastLoadedUrl());
	}

	@Test
	public void aliPayAndRepaySucceedAndLoadTheReturnUrl() throws Exception {
		AliTvSdk.setSignedIn(true);
		AliTvSdk.setPaid(true);
		call("AliPay", "pay", "{\"title\":\"月卡\",\"amount\":\"10\",\"orderId\":\"o1\",\"notifyUrl\":\"http://n\","
				+ "\"returnUrl\":\"http://127.0.0.1:28080/paid\"}");
		TestHost.idle();
		assertEquals("http://127.0.0.1:28080/paid", web.getLastLoadedUrl());

		// destroy and the cleared mALiPayInit drop the sign-in, so repay has to sign in again.
		// setSignedIn and setPaid stay true from above, so it succeeds.
		AliTvSdk.destroy();
		OttApplication.mALiPayInit = false;
		call("AliPay", "repay", "{\"subject\":\"包月\",\"orderId\":\"o2\",\"interval\":\"month\",\"priceList\":\"10 20\","
				+ "\"returnUrl\":\"http://127.0.0.1:28080/renewed\"}");
		TestHost.idle();
		assertEquals("a renewal after sign-in", "http://127.0.0.1:28080/renewed", web.getLastLoadedUrl());
		assertEquals("用户支付成功", ShadowToast.getTextOfLatestToast());
	}
}
