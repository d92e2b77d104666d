/*
 * Drives MainActivity's JavaScript bridges directly, as the portal page would, and checks their
 * effect on views, the WebView and the database. Each test starts from TestHost.setUp with
 * authentication accepted, launches MainActivity, and fetches the bridges from the ShadowWebView
 * by the names the page uses. Media time moves only when the main looper is idled, so every
 * duration, position and completion asserted follows from the idle amounts given. Downloads and
 * song lookups for the small video run off the main thread, so those steps are polled with
 * TestHost.waitFor.
 */
package com.example.ottweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.example.ottweb.activity.VideoPlayActivity;
import com.example.ottweb.entity.VideoDownLoadDBEntity;
import com.example.ottweb.manager.PlayManager;
import com.example.ottweb.server.Mp3PlayerService;
import com.example.ottweb.webapi.VideoApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Music bridge, video bridge, small video on the portal. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
	/**
	 * Set fresh in setUp for each test; web is the shadow used to read loaded URLs and registered
	 * bridges.
	 */
	private MainActivity main;
	private WebView webView;
	private ShadowWebView web;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		// Without an accepted authentication MainActivity loads no portal URL, so nothing below
		// would reach the page.
		TestHost.orderPlugin.setAccept(true);
		main = TestHost.launch(new Intent().putExtra("param", "third")).get();
		webView = main.findViewById(R.id.webview);
		web = shadowOf(webView);
	}

	@Test
	public void musicBridgePlaysThroughTheServiceAndReportsCompletion() throws Exception {
		String url = TestHost.server.mvUrl("10000101");
		// Registers a 5000 ms duration and a 100 ms preparation delay for exactly this URL;
		// ShadowMediaPlayer looks media up by data source, so init must be given the same string.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 100));
		// MainActivity started Mp3PlayerService during launch; creating the service from that same
		// intent gives the bridge a service to play through.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(Mp3PlayerService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(Mp3PlayerService.class, service).create();

		MainActivity.MediaPlayerToJs music = (MainActivity.MediaPlayerToJs) web.getJavascriptInterface("MediaPlayer");
		music.init(url);
		TestHost.idle();
		// Until the 100 ms preparation has passed, the loading layout shows and the duration reads
		// 0.
		assertEquals(View.VISIBLE, main.findViewById(R.id.loading_layout).getVisibility());
		assertEquals("0", music.getDuration());

		// Crossing the 100 ms delay prepares the player: loading hides and the 5000 ms duration is
		// reported in seconds.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("prepared", View.GONE, main.findViewById(R.id.loading_layout).getVisibility());
		assertEquals("5.0", music.getDuration());
		// Pause followed by play leaves it playing, so the looper time after this counts toward
		// the position.
		music.pause();
		music.play();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals("2.0", music.getCurrentPosition());
		// 1500 ms plus 3500 ms reaches the 5000 ms duration, so completion fires and the bridge
		// calls the page's completion function.
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		assertEquals("javascript:mediaPlayCompletion()", web.getLastLoadedUrl());
		music.destory();
	}

	@Test
	public void videoBridgePlaysInTheGivenRectangle() throws Exception {
		MainActivity.VideoPlayerToJs video = (MainActivity.VideoPlayerToJs) web.getJavascriptInterface("VideoPlayer");
		String url = TestHost.server.mvUrl("10000201");
		// The rectangle arrives as JSON: width 400, height 300, left 10, top 20.
		video.init("{\"url\":\"" + url + "\",\"width\":400,\"height\":300,\"left\":10,\"top\":20}");
		TestHost.idle();

		VideoView full = main.findViewById(R.id.videoViewFullScreen);
		ShadowVideoView shadow = Shadow.extract(full);
		assertEquals(View.VISIBLE, full.getVisibility());
		assertEquals(url, shadow.getVideoURIString());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) full.getLayoutParams();
		// The view is set 6 wider and 10 taller than asked, while the left margin is the given 10;
		// all three pass through px2dip.
		assertEquals(main.px2dip(406), lp.width);
		assertEquals(main.px2dip(310), lp.height);
		assertEquals(main.px2dip(10), lp.leftMargin);

		video.play();
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		// The shadow reports whatever duration is set; 61000 ms reads back as 61.0 seconds.
		shadow.setDuration(61000);
		assertEquals("61.0", video.getDuration());
		video.pause();
		assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		// Calling the registered completion listener stands for the end of the video; the bridge
		// answers with the page's own completion function.
		shadow.getOnCompletionListener().onCompletion(null);
		assertEquals("javascript:clientVideoPlayerCompletion()", web.getLastLoadedUrl());
		video.destory();
		TestHost.idle();
		// destory hides the full-screen view once the looper has run.
		assertEquals(View.GONE, full.getVisibility());
	}

	@Test
	public void smallVideoPlaysCachesAndClickOpensThePlayer() throws Exception {
		// the portal shows: the welcome must be gone before the small video plays
		web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
		// Five seconds of looper time after the page finished lets the welcome hide.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// Reports free space on external storage so the small-video cache has room to write.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		File cacheDir = new File(main.getExternalCacheDir(), "VideoCache");
		cacheDir.mkdirs();
		// A cache file whose code is not in the list given below; playInWindow must delete it.
		File unused = new File(cacheDir, "99990101.mp4");
		assertTrue(unused.createNewFile());

		VideoApi api = (VideoApi) ReflectionHolder.webManager(main).getApiByName("video");
		// Two codes to play in turn in a 320 by 180 window at left 50, top 100.
		api.playInWindow("{\"width\":320,\"height\":180,\"top\":100,\"left\":50,\"list\":[\"10000101\",\"10000201\"]}");
		TestHost.idle();
		assertFalse("unused cache file deleted", unused.exists());
		VideoView small = main.findViewById(R.id.videoView);
		assertEquals(View.VISIBLE, small.getVisibility());
		assertEquals(main.px2dip(50), ((RelativeLayout.LayoutParams) small.getLayoutParams()).leftMargin);

		ShadowVideoView shadow = Shadow.extract(small);
		// Lookup and caching run on other threads, so the test polls: the first code's stream URL
		// plays first, then its cached copy is recorded.
		TestHost.waitFor("song detail", () -> TestHost.server.mvUrl("10000101").equals(shadow.getVideoURIString()));
		TestHost.waitFor("cached copy recorded", () -> !DataSupport.where("code=?", "10000101")
				.find(VideoDownLoadDBEntity.class).isEmpty());
		List<VideoDownLoadDBEntity> cached = DataSupport.where("code=?", "10000101").find(VideoDownLoadDBEntity.class);
		File file = new File(cached.get(0).getFileLocalPath());
		// The cached copy lives in VideoCache as the code plus .mp4 and holds the content server's
		// full file.
		assertEquals(new File(cacheDir, "10000101.mp4"), file);
		assertEquals(contentserver.ContentServer.FILE_SIZE, file.length());

		shadow.getOnCompletionListener().onCompletion(null);
		// Completing the first video moves to the second, still streamed because it has no cached
		// copy yet.
		TestHost.waitFor("next small video", () -> TestHost.server.mvUrl("10000201").equals(shadow.getVideoURIString()));

		// back to the first one: now played from the cache
		shadow.getOnCompletionListener().onCompletion(null);
		// Wrapping back to the first code plays its cached file by path instead of its URL.
		assertEquals(file.getPath(), shadow.getVideoPath());

		// The page's click link is consumed and opens the full player on the song the small window
		// is showing.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "js/main/click"));
		assertEquals("10000101", PlayManager.getInstance().getPlayingSong().code);
		assertEquals(VideoPlayActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// a layout with no list plays nothing
		api.playInWindow("{\"width\":320,\"height\":180,\"top\":100,\"left\":50,\"list\":[]}");
		TestHost.idle();
		// An empty list hides the small window.
		assertEquals(View.GONE, small.getVisibility());
	}
}
