/*
 * Checks the update flows against ContentServer and MarketStandIn. Finishing the portal page
 * triggers a version check, and a newer served version brings an AlertDialog whose positive button
 * downloads the APK and starts the install intent. Low storage or a missing APK stops that flow,
 * and with enabled_upgrade set the market offers and runs its own update. Answers arrive from
 * other threads, so the tests poll with TestHost.waitFor rather than idling once.
 */
package com.example.ottweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.example.ottweb.utils.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/** Update from the app's own server, market update, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		TestHost.orderPlugin.setAccept(true);
	}

	/** Launches and lets the portal show, which checks the version. */
	private MainActivity showPortal() {
		MainActivity main = TestHost.launch(new Intent().putExtra("param", "third")).get();
		WebView webView = main.findViewById(R.id.webview);
		ShadowWebView web = shadowOf(webView);
		// The shadow WebView never finishes a load by itself, so the client's onPageFinished is
		// called by hand with the last loaded URL.
		web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
		// Five seconds of looper time let delayed posts from the page-finished handling run.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		return main;
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		TestHost.server.setVersion("1.0.10");
		// The arguments are the path, then block count, free blocks and available blocks; StatFs
		// reports plenty of space, so the storage check passes.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		MainActivity main = showPortal();
		// The dialog comes only after the version answer, read on another thread, is posted back.
		TestHost.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("有新版本更新：V1.0.10", shadowOf(dialog).getTitle().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.waitFor("install intent", () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The APK is named from the served version and saved in the app's files directory, and its
		// length must equal the server's full FILE_SIZE.
		assertEquals(main.getFileStreamPath("ottweb-1.0.10.apk"), apk);
		assertEquals(contentserver.ContentServer.FILE_SIZE, apk.length());
		TestHost.waitFor("update report", () -> TestHost.server.reports().toString().contains("type=update"));
	}

	@Test
	public void lowStorageStopsTheDownload() throws Exception {
		TestHost.server.setVersion("2.0");
		// Only 10 available blocks, so the storage check fails and the toast is shown instead of a
		// download.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
		showPortal();
		TestHost.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertEquals("您的内部存储空间小于30M，请及时清理！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sameVersionShowsNoDialog() throws Exception {
		showPortal();
		// The answer count proves the check ran. The sleep and idle give the reply time to be
		// posted before the test asserts that no dialog appeared.
		TestHost.waitFor("version answer", () -> TestHost.server.versionAnswers() == 1);
		Thread.sleep(100); // the answer read and posted to the main thread
		TestHost.idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void versionsCompareByNumberThenByLength() {
		assertTrue(MainActivity.compareVersion("1.0.10", "1.0.9") > 0);
		assertTrue(MainActivity.compareVersion("1.2", "1.10") < 0);
		assertEquals(0, MainActivity.compareVersion("1.0.0", "1.0.0"));
		assertTrue(MainActivity.compareVersion("1.0.0.1", "1.0.0") > 0);
		assertTrue(MainActivity.compareVersion("1.0", "1.0.1") < 0);
	}

	@Test
	public void marketUpdateIsOfferedAndItsResultShown() throws Exception {
		// enabled_upgrade is switched on in ConfigUtils' loaded properties by reflection; the
		// finally puts it back to false so other tests keep the market path off.
		Properties settings = ReflectionHelpers.getField(ConfigUtils.getInstance(RuntimeEnvironment.getApplication()),
				"mProperties");
		settings.setProperty("enabled_upgrade", "true");
		try {
			TestHost.market.setOfferUpdate(true);
			TestHost.launch(new Intent());
			// Six seconds of looper time let the delayed market check run and its dialog show.
			ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// String.valueOf turns a missing toast into the text "null", so equals never throws.
			TestHost.waitFor("update result", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
					.equals("版本更新结果:com.example.ottweb 更新成功"));
			TestHost.waitFor("update report", () -> TestHost.server.reports().toString().contains("type=update"));
		} finally {
			settings.setProperty("enabled_upgrade", "false");
		}
	}

	@Test
	public void apkTheServerDoesNotHaveShowsTheFailure() throws Exception {
		TestHost.server.setVersion("1.0.10");
		// The server still announces 1.0.10 but will not serve the file, so the download fails.
		TestHost.server.setApkServed(false);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		MainActivity main = showPortal();
		TestHost.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.waitFor("failure", () -> "更新失败,请退出重试...".equals(ShadowToast.getTextOfLatestToast()));
		Dialog progress = ShadowDialog.getLatestDialog();
		// The last dialog is the download ProgressDialog, closed on failure; no partial APK is
		// left and no install is started.
		assertTrue(progress instanceof ProgressDialog && !progress.isShowing());
		assertFalse(main.getFileStreamPath("ottweb-1.0.10.apk").exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
