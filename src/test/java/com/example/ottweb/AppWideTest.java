/*
 * Robolectric tests that run against TestHost, whose setUp prepares each test with the order
 * plugin set to accept. Activities are driven through controllers and main-looper idling. Results
 * are read back through Robolectric shadows of toasts, dialogs, WebView and VideoView, covering
 * crash handling, event-bus UI, network checks, use time, the home key and the exhibition player.
 */
package com.example.ottweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.ottweb.activity.ExhibitionVideoPlayerActivity;
import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.utils.SharedPreferencesUtil;
import com.example.ottweb.view.ComProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** App-wide services and the exhibition player. */
@RunWith(RobolectricTestRunner.class)
public class AppWideTest {

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		TestHost.orderPlugin.setAccept(true);
	}

	@Test
	public void crashHandlerIsInstalledAndHandsOn() throws Exception {
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

		// the handler the application finds at its start is the one a crash is handed on to
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// Installs a recording handler first and then reruns onCreate, so the CrashHandler
		// installed there must keep this handler as the one it forwards to.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		final RuntimeException crash = new RuntimeException("crash");
		// An exception on a background thread goes to the default handler. join waits for it, so
		// the list is complete before checking that exactly this exception was passed on.
		Thread thread = new Thread(() -> {
			throw crash;
		});
		thread.start();
		thread.join();
		assertEquals(Collections.singletonList(crash), handedOn);
	}

	@Test
	public void eventsShowToastsAndTheLoadingDialogAndPagesCheckTheNetwork() throws Exception {
		MainActivity main = TestHost.launch(new Intent()).get();
		EventBusUtil.postShowToast("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		EventBusUtil.postShowLoadingDialog();
		// The latest dialog is read right after posting, with no looper idling in between.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ComProgressDialog && loading.isShowing());
		EventBusUtil.postDismissLoadingDialog();
		assertFalse(loading.isShowing());

		// With no active network, the page-start check fails and should show the NetworkUtils
		// message as a toast.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WebView webView = main.findViewById(R.id.webview);
		// Calls the installed client's onPageStarted directly; no page is actually loaded.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://127.0.0.1:28080/portal/a.jsp", null);
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeKeyExitsAndUseTimeIsKept() throws Exception {
		ActivityController<MainActivity> controller = TestHost.launch(new Intent());
		long before = SharedPreferencesUtil.getUseTime();
		// Advances the main looper by one second and sleeps 20 ms so that time passes before the
		// pause, which must add to the stored use time.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Thread.sleep(20);
		controller.pause();
		assertTrue(SharedPreferencesUtil.getUseTime() > before);

		// Signals the home key the way the system does, with ACTION_CLOSE_SYSTEM_DIALOGS and
		// reason "homekey"; the activity must then be finishing.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		TestHost.idle();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void exhibitionPlayerPlaysShowsTimeTogglesAndFinishes() throws Exception {
		String url = TestHost.server.mvUrl("10000101");
		ActivityController<ExhibitionVideoPlayerActivity> controller = Robolectric.buildActivity(
				ExhibitionVideoPlayerActivity.class,
				new Intent().putExtra(ExhibitionVideoPlayerActivity.INTENT_EXTRA_VIDEO_URL, url)).setup();
		ExhibitionVideoPlayerActivity activity = controller.get();
		assertTrue("others start it", activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).exported);
		VideoView video = activity.findViewById(R.id.videoView);
		ShadowVideoView shadow = Shadow.extract(video);
		assertEquals(url, shadow.getVideoURIString());

		// 65000 ms is shown as "01:05", and seekTo(5000) gives "00:05" and a progress of 5000, so
		// the bar counts in milliseconds.
		shadow.setDuration(65000);
		// the VideoView's own player is prepared
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(65000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(url);
		mp.prepare();
		// The prepared player is passed to the activity's onPrepared listener, which must start
		// it.
		shadow.getOnPreparedListener().onPrepared(mp);
		assertTrue(mp.isPlaying());
		video.start();
		video.seekTo(5000);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("00:05", ((TextView) activity.findViewById(R.id.textview_current_time)).getText().toString());
		assertEquals("01:05", ((TextView) activity.findViewById(R.id.textview_all_time)).getText().toString());
		assertEquals(5000, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());

		ImageView play = activity.findViewById(R.id.imageview_play_music);
		// Each click toggles the state: first to paused, showing the play selector, then back to
		// playing.
		play.performClick();
		assertEquals("Pause", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.selector_play_music_bg, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertEquals("Play", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.imageview_next_music).performClick();
		assertEquals("Next", ShadowToast.getTextOfLatestToast());

		// Back is forwarded to the page as a moveDir call and does not close the player.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
		assertEquals("javascript:moveDir('back')", web.getLastLoadedUrl());

		// Completion must finish the activity; the controller then runs the rest of the lifecycle
		// to tear it down.
		shadow.getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
	}
}
