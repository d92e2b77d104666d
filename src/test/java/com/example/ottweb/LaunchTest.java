/*
 * Covers WelComeActivity and MainActivity startup against TestHost's content server and operator
 * plugin. WelComeActivity binds the order service, sends install and use-time reports in the
 * background and starts MainActivity with its param, then stays open until MainActivity is
 * created. The authentication answer decides what MainActivity does next: an accepted one is
 * folded into the portal URL and saved in preferences, a refused one shows a dialog and nothing is
 * loaded. The last test swaps MainActivity's init for ObserverShadow to capture the arguments it
 * is given.
 */
package com.example.ottweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.UserManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.example.ottweb.activity.WelComeActivity;
import com.example.ottweb.utils.ConfigUtils;
import com.example.ottweb.utils.OrderHelper;
import com.example.ottweb.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Launch, operator authentication, the uninstall feedback URL and the uninstall observer. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
	}

	@Test
	public void launchReportsBindsAndOpensMainWithParam() throws Exception {
		// The stored use time is what the use-time report carries, checked below as useTime=5000.
		SharedPreferencesUtil.setUseTime(5000);
		ActivityController<WelComeActivity> welcome = Robolectric
				.buildActivity(WelComeActivity.class, new Intent().putExtra("param", "song123")).setup();
		TestHost.idle();

		// Binding goes through the application, so the connection is looked for on the
		// application's shadow.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()
				.contains(OrderHelper.getInstance().getServiceConnection()));
		Intent main = shadowOf(welcome.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("song123", main.getStringExtra("param"));
		assertFalse("waits for the authentication", welcome.get().isFinishing());
		// Reports go out asynchronously, hence the wait for at least the two expected.
		TestHost.waitFor("install and use-time reports", () -> TestHost.server.reports().size() >= 2);
		String reports = TestHost.server.reports().toString();
		assertTrue(reports, reports.contains("first_use.jsp?") && reports.contains("type=install"));
		assertTrue(reports, reports.contains("use_time.jsp?") && reports.contains("useTime=5000"));

		// Creating MainActivity from the captured intent is what lets the welcome screen finish.
		Robolectric.buildActivity(MainActivity.class, main).setup();
		TestHost.idle();
		assertTrue("finished by finish_activity", welcome.get().isFinishing());
	}

	@Test
	public void secondLaunchSendsNoInstallReport() throws Exception {
		// Marks the first launch as done, so only the use-time report may be sent.
		SharedPreferencesUtil.setFirstSplash(false);
		SharedPreferencesUtil.setUseTime(5000);
		Robolectric.buildActivity(WelComeActivity.class).setup();
		TestHost.waitFor("use-time report", () -> TestHost.server.reports().toString().contains("use_time.jsp?"));
		String reports = TestHost.server.reports().toString();
		assertFalse(reports, reports.contains("first_use.jsp?"));
	}

	@Test
	public void acceptedAuthenticationGoesIntoThePortalUrl() throws Exception {
		// With the plugin accepting, the answer's result, client id, account, token, product and
		// area fields end the portal URL, as the pattern below spells out.
		TestHost.orderPlugin.setAccept(true);
		MainActivity main = TestHost.launch(new Intent()).get();

		String url = shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.matches(".*&result=0&clientid=client-\\d+&account=account&usertoken=[-0-9a-f]+"
				+ "&productlist=karaoke_month&area=11"));
		// The raw answer is kept in preferences as JSON under AUTHENTICATION_RESULT.
		assertTrue(SharedPreferencesUtil.getString("AUTHENTICATION_RESULT", "").contains("\"RESULT\":\"0\""));
	}

	@Test
	public void refusedAuthenticationShowsTheAnswerAndItsButtonExits() throws Exception {
		// The plugin is left at its default here, which the assertions show to be a refusal.
		MainActivity main = TestHost.launch(new Intent()).get();

		ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.webview));
		// A refusal means no URL was ever loaded into the portal WebView.
		assertEquals(null, web.getLastLoadedUrl());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's content view holds the message TextView first and the exit Button second.
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("鉴权失败(1)：用户未开通业务", ((TextView) content.getChildAt(0)).getText().toString());
		((Button) content.getChildAt(1)).performClick();
		assertFalse(dialog.isShowing());
		// The button both dismisses the dialog and finishes MainActivity.
		assertTrue(main.isFinishing());
	}

	/**
	 * ObserverShadow replaces MainActivity.init for this test only, so the call is recorded
	 * instead of made.
	 */
	@Test
	@Config(shadows = ObserverShadow.class)
	public void uninstallObserverGetsTheFeedbackUrlAndMainKeepsItsPid() throws Exception {
		TestHost.orderPlugin.setAccept(true);
		MainActivity main = TestHost.launch(new Intent()).get();

		String portal = shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
		// The device part of the portal query is the text between '?' and '&city='; the uninstall
		// URL must carry that same part after uninstall.jsp under web_root.
		String box = portal.substring(portal.indexOf('?') + 1, portal.indexOf("&city="));
		String webRoot = ConfigUtils.getInstance(main).getValue("web_root");
		assertTrue(ObserverShadow.spec, ObserverShadow.spec.startsWith(
				webRoot + "/interface/statistics/uninstall.jsp?" + box + "&city="));
		UserManager users = (UserManager) main.getSystemService(Context.USER_SERVICE);
		// The second argument is the current user's serial number as a decimal string.
		assertEquals(String.valueOf(users.getSerialNumberForUser(Process.myUserHandle())), ObserverShadow.userSerial);
		// MainActivity keeps the pid init returned in mObserverProcessPid.
		assertEquals(ObserverShadow.PID, (int) ReflectionHelpers.getField(main, "mObserverProcessPid"));
	}

	/** The native uninstall observer on the box: records what MainActivity gives it and answers a pid. */
	@Implements(MainActivity.class)
	public static class ObserverShadow extends ShadowActivity {
		/**
		 * Returned by init and compared with what MainActivity stores.
		 */
		static final int PID = 4321;
		/**
		 * Static so the test can read what init received without reaching the shadow instance.
		 */
		static String spec;
		static String userSerial;

		/**
		 * Stands in for MainActivity.init: stores both arguments and returns PID without running
		 * the real method.
		 */
		@Implementation
		protected int init(String spec, String userSerial) {
			ObserverShadow.spec = spec;
			ObserverShadow.userSerial = userSerial;
			return PID;
		}
	}
}
