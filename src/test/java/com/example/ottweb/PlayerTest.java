/*
 * Runs VideoPlayActivity against TestHost's content server, filling PlayManager's list first as
 * VideoApi would and reading the activity's private fields through reflection. ShadowMediaPlayer
 * gives every source a 60-second duration with a 100 ms preparation, and time moves only as the
 * main looper is idled. Song details, reports and microphone samples come from other threads, so
 * tests poll for them with TestHost.waitFor or give the recorder real time with Thread.sleep.
 * Microphone tests hand the activity a Micphone system service and a ShadowAudioRecord source fed
 * from the amplitude field; tearDown takes the activity through pause, stop and destroy and clears
 * that source so neither carries into the next test.
 */
package com.example.ottweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cmcc.media.Micphone;
import com.example.ottweb.activity.VideoPlayActivity;
import com.example.ottweb.activity.WebPopupWindow;
import com.example.ottweb.entity.HistorySongDBEntity;
import com.example.ottweb.entity.Mp3RecordDBEntity;
import com.example.ottweb.entity.SongFavDBEntity;
import com.example.ottweb.entity.SongInfo;
import com.example.ottweb.entity.VideoDownLoadDBEntity;
import com.example.ottweb.manager.PlayManager;
import com.example.ottweb.utils.SharedPreferencesUtil;
import com.example.ottweb.utils.StorageUtils;
import com.example.ottweb.view.PointView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Karaoke player, its controls, score and recording, the Ali TV order limit, keys in the player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Duration in ms given to every media source; it shows as 01:00 on the time label.
	 */
	private static final int DURATION = 60000;
	private ActivityController<VideoPlayActivity> controller;
	private VideoPlayActivity player;
	/**
	 * Read by the audio source whenever the recorder pulls samples, which can be off the test
	 * thread, hence volatile; tests set it to 0 for silence.
	 */
	private volatile int amplitude = 30000;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		// A provider instead of per-URL registrations, so cached files and streamed URLs alike get
		// the same duration and 100 ms delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 100));
	}

	@After
	public void tearDown() {
		// Only tests that opened the player have a controller to wind down.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		ShadowAudioRecord.clearSource();
	}

	private static SongInfo song(String code) {
		SongInfo info = new SongInfo();
		info.code = code;
		return info;
	}

	/** Starts the player as VideoApi does, with the box's microphone when given; waits until it plays. */
	private void start(Micphone mic, String... codes) throws Exception {
		open(mic, codes);
		waitPlaying();
	}

	/** Up to the song detail request, whose answer comes in the looper's next idle. */
	private void open(Micphone mic, String... codes) {
		for (String code : codes) {
			// Songs are queued before the activity exists, since it reads PlayManager's list when
			// it starts.
			PlayManager.getInstance().addPlaySong(song(code));
		}
		controller = Robolectric.buildActivity(VideoPlayActivity.class);
		// The Micphone service must be set on the base context before setup so the activity can
		// find it while being created; without it there is no score.
		if (mic != null) {
			((ShadowContextImpl) Shadow.extract(controller.get().getBaseContext())).setSystemService("Micphone", mic);
		}
		controller.setup();
		player = controller.get();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/** The song detail comes from the server, then the player prepares in the looper's time. */
	private void waitPlaying() throws Exception {
		TestHost.waitFor("playing", () -> {
			// Each poll advances the looper 50 ms, so the 100 ms preparation can elapse between
			// checks.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return mediaPlayer() != null && mediaPlayer().isPlaying();
		});
	}

	private MediaPlayer mediaPlayer() {
		// mMediaPlayer wraps the MediaPlayer in its mPlayer field; null is returned while the
		// activity has not created the wrapper.
		Object player = ReflectionHelpers.getField(this.player, "mMediaPlayer");
		return player == null ? null : ReflectionHelpers.getField(player, "mPlayer");
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	@Test
	public void playsTheListFromTheServerKeepsHistoryAndGoesOnAtTheEnd() throws Exception {
		// Two songs are queued so completion has a next song to go to.
		start(null, "10000101", "10000201");
		assertEquals("月亮代表我的心", text(R.id.txt_song_name));
		assertEquals("邓丽君", text(R.id.txt_singer_name));
		assertEquals(DataSource.toDataSource(TestHost.server.mvUrl("10000101")), shadowOf(mediaPlayer()).getDataSource());
		// Starting a song writes exactly one history row for its code.
		assertEquals(1, DataSupport.where("code=?", "10000101").find(HistorySongDBEntity.class).size());
		assertEquals(View.GONE, player.findViewById(R.id.rl_loading).getVisibility());

		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		// About two seconds after playing began, the label reads one or two seconds out of the 60.
		assertTrue(text(R.id.txt_time), text(R.id.txt_time).matches("00:0[12]/01:00"));

		shadowOf(mediaPlayer()).invokeCompletionListener();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		TestHost.waitFor("next song", () -> "朋友".equals(text(R.id.txt_song_name)));
		assertEquals("10000201", PlayManager.getInstance().getPlayingSong().code);
	}

	@Test
	public void cachedCopyIsPlayedWhenTheDatabaseHasOne() throws Exception {
		// One song gets an empty cached file and a row pointing at it; the other gets a row whose
		// path is empty, which must not count as cached.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "10000101.mp4");
		new FileOutputStream(cached).close();
		VideoDownLoadDBEntity entity = new VideoDownLoadDBEntity();
		entity.setCode("10000101");
		entity.setFileLocalPath(cached.getPath());
		entity.save();
		VideoDownLoadDBEntity noFile = new VideoDownLoadDBEntity();
		noFile.setCode("10000201");
		noFile.setFileLocalPath("");
		noFile.save();
		start(null, "10000101", "10000201");
		assertEquals(DataSource.toDataSource(cached.getPath()), shadowOf(mediaPlayer()).getDataSource());

		shadowOf(mediaPlayer()).invokeCompletionListener();
		TestHost.waitFor("next song", () -> "朋友".equals(text(R.id.txt_song_name)));
		waitPlaying();
		// The row with an empty path leaves the second song streamed from the server.
		assertEquals(DataSource.toDataSource(TestHost.server.mvUrl("10000201")), shadowOf(mediaPlayer()).getDataSource());
	}

	@Test
	public void unknownSongOrPlayerErrorGoesToTheNext() throws Exception {
		// A code the server does not know, queued first: its lookup fails with a toast and the
		// player goes on to 10000101.
		PlayManager.getInstance().addPlaySong(song("00000000"));
		start(null, "10000101", "10000201");
		assertEquals("获取歌曲信息失败", ShadowToast.getTextOfLatestToast());
		assertEquals("10000101", PlayManager.getInstance().getPlayingSong().code);

		// A player error shows a dialog; confirming it moves to the next song instead of leaving.
		shadowOf(mediaPlayer()).invokeErrorListener(1, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("网络故障,请按“确定”退出播放器！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitPlaying();
		assertEquals("10000201", PlayManager.getInstance().getPlayingSong().code);

		// the next song's error is shown too
		shadowOf(mediaPlayer()).invokeErrorListener(1, 0);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		// With no song after the last, confirming the error finishes the activity.
		assertTrue("list ended", player.isFinishing());
	}

	@Test
	public void controlsPauseChannelFavouritePanelAndPopups() throws Exception {
		start(null, "10000101", "10000201");
		// ll_play toggles between pause and play.
		player.findViewById(R.id.ll_play).performClick();
		assertFalse(mediaPlayer().isPlaying());
		player.findViewById(R.id.ll_play).performClick();
		assertTrue(mediaPlayer().isPlaying());

		// One press switches the channel and stores channel 1 in preferences.
		player.findViewById(R.id.ll_channel).performClick();
		assertEquals("伴唱", text(R.id.btn_channel));
		assertEquals(1, SharedPreferencesUtil.getInt("current_chanel", 0));

		// Favourite toggles: the first press selects the button and adds a row, the second
		// deselects it and deletes the row.
		player.findViewById(R.id.ll_favorite).performClick();
		assertTrue(player.findViewById(R.id.btn_favorite).isSelected());
		assertEquals(1, DataSupport.where("code=?", "10000101").find(SongFavDBEntity.class).size());
		player.findViewById(R.id.ll_favorite).performClick();
		assertFalse(player.findViewById(R.id.btn_favorite).isSelected());
		assertTrue(DataSupport.where("code=?", "10000101").find(SongFavDBEntity.class).isEmpty());

		// fl_slide opens the side panel whose score item is pressed next; without a Micphone the
		// panel shows no score.
		player.findViewById(R.id.fl_slide).performClick();
		player.findViewById(R.id.ll_panel_score).performClick();
		assertEquals("no mic: no score", View.VISIBLE, player.findViewById(R.id.iv_score_none).getVisibility());

		player.findViewById(R.id.ll_get_song).performClick();
		WebPopupWindow popup = ReflectionHelpers.getField(player, "mWebPopupWindow");
		assertTrue(popup.isShowing());
		ShadowWebView popupWeb = shadowOf(popup.getWebView());
		// The order pop-up loads its page with the playing song's code.
		assertTrue(popupWeb.getLastLoadedUrl().endsWith("/dialog/order_song.jsp?code=10000101#"));
		// a song chosen in the pop-up plays next, as the page asks
		popupWeb.getWebViewClient().shouldOverrideUrlLoading(popup.getWebView(),
				"js/video/addSong/{\"code\":\"10000401\",\"isPlay\":true}");
		// The chosen song starts at once because the link asks with isPlay true.
		TestHost.waitFor("chosen song plays", () -> "童年".equals(text(R.id.txt_song_name)));
		player.findViewById(R.id.ll_channel).performClick();
		// This song has no second channel: the press only shows a toast and the label stays on the
		// first channel.
		assertEquals("此歌曲不支持伴唱", ShadowToast.getTextOfLatestToast());
		assertEquals("原唱", text(R.id.btn_channel));

		player.findViewById(R.id.ll_song_list).performClick();
		// The same pop-up is reused; the song list page gets the playing code and a count.
		assertTrue(shadowOf(popup.getWebView()).getLastLoadedUrl().endsWith("/dialog/song_list.jsp?code=10000401&count=2"));
	}

	/** The box's microphone hears a square wave of the current amplitude. */
	private void micHears() {
		// Alternating +amplitude and -amplitude samples fill every requested slot, so each read
		// reports a steady square wave of that size.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				for (int i = 0; i < sizeInShorts; i++) {
					audioData[offsetInShorts + i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
				}
				return sizeInShorts;
			}
		});
	}

	@Test
	public void micScoresRecordsAndSavesAtTheEnd() throws Exception {
		micHears();
		// A saved record with average score 101 ranks above this run, so the run can be second at
		// best.
		Mp3RecordDBEntity best = new Mp3RecordDBEntity();
		best.setAvScore(101);
		best.save();
		start(new Micphone(), "10000101");
		assertEquals(View.VISIBLE, player.findViewById(R.id.ll_channel).getVisibility());
		// The recorder thread needs real time to read samples before the looper moves the score
		// display on.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
		// Four seconds of loud input lifts the current score to the burst level, which shows the
		// burst image.
		assertTrue(Integer.parseInt(text(R.id.txt_cur_score)) >= PointView.BOOM_SCORE);
		assertEquals("burst", View.VISIBLE, player.findViewById(R.id.iv_boom).getVisibility());
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		// Two more seconds carry the average past the same level, after which a score report
		// reaches the server.
		assertTrue(Integer.parseInt(text(R.id.txt_av_score)) >= PointView.BOOM_SCORE);
		TestHost.waitFor("score report", () -> TestHost.server.reports().toString().contains("score.jsp?"));

		// the box's recorder writes the recording into the cache directory
		File recording = new File((String) ReflectionHelpers.getField(player, "mRecoredPath"));
		// getCacheDirectory returns a path ending in the separator, hence the one appended to the
		// parent.
		assertEquals(StorageUtils.getCacheDirectory(player), recording.getParent() + File.separator);
		// The test writes a few bytes itself so a recording exists for the save step.
		new FileOutputStream(recording).write(new byte[] { 1, 2, 3 });

		// Completing the only song opens the end pop-up with the ranking message instead of
		// leaving.
		shadowOf(mediaPlayer()).invokeCompletionListener();
		PopupWindow end = ReflectionHelpers.getField(player, "mEndPopupWindow");
		assertTrue(end.isShowing());
		assertEquals("你太棒了，这次排进了个人历史第2名！",
				((TextView) end.getContentView().findViewById(R.id.final_count_info)).getText().toString());
		// Save records the recording's path under the song code and then finishes the player.
		end.getContentView().findViewById(R.id.btn_final_save).performClick();
		Mp3RecordDBEntity saved = DataSupport.where("code=?", "10000101").find(Mp3RecordDBEntity.class).get(0);
		assertEquals(recording.getPath(), saved.getFilePath());
		assertTrue(player.isFinishing());
	}

	@Test
	public void nextSongWithoutSavingStartsItsScoreAfresh() throws Exception {
		micHears();
		start(new Micphone(), "10000101", "10000201");
		Thread.sleep(200);
		ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
		// Loud input first, so there is an average above zero that the next song must not inherit.
		assertTrue(Integer.parseInt(text(R.id.txt_av_score)) > 0);
		// silent to the end, so nothing heard is left for the next song
		amplitude = 0;
		Thread.sleep(200);
		ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
		shadowOf(mediaPlayer()).invokeCompletionListener();
		PopupWindow end = ReflectionHelpers.getField(player, "mEndPopupWindow");
		// Next without saving moves on; the new song's average must start from 0.
		end.getContentView().findViewById(R.id.btn_final_next).performClick();
		TestHost.waitFor("next song", () -> "朋友".equals(text(R.id.txt_song_name)));
		waitPlaying();
		assertEquals("0", text(R.id.txt_av_score));
	}

	@Test
	public void micEndDialogWhileLoadingSavesNothingAndCancelLeaves() throws Exception {
		open(new Micphone(), "10000101", "10000201", "10000401");
		// the song's details are still on their way: no player, nothing recorded
		player.findViewById(R.id.ll_next).performClick();
		PopupWindow end = ReflectionHelpers.getField(player, "mEndPopupWindow");
		// With no mixed recording, save is refused with a toast, yet PlayManager still moves to
		// the next song.
		end.getContentView().findViewById(R.id.btn_final_save).performClick();
		assertEquals("没有混音无法保存", ShadowToast.getTextOfLatestToast());
		assertEquals("10000201", PlayManager.getInstance().getPlayingSong().code);

		// A second next shows the end pop-up again, and cancel closes the player.
		player.findViewById(R.id.ll_next).performClick();
		end = ReflectionHelpers.getField(player, "mEndPopupWindow");
		assertTrue(end.isShowing());
		end.getContentView().findViewById(R.id.btn_final_cancel).performClick();
		assertTrue(player.isFinishing());
		// Cancel advanced PlayManager's list to the third code but started nothing: mCurSong still
		// holds the second.
		assertEquals("10000401", PlayManager.getInstance().getPlayingSong().code);
		assertEquals("no next song started", "10000201", ((SongInfo) ReflectionHelpers.getField(player, "mCurSong")).code);
	}

	@Test
	public void aliTvWithoutOrderStopsAtThirtySecondsAndShowsTheOrderPage() throws Exception {
		start(null, "10000101");
		// Time is moved only after mOrderUrl is set, so the order check's answer is in place when
		// the 30 seconds pass.
		TestHost.waitFor("order check", () -> ReflectionHelpers.getField(player, "mOrderUrl") != null);
		WebView web = player.findViewById(R.id.webview);
		// 31 seconds passes the 30-second limit for a song without an order; the order page shows
		// over a stopped player.
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://127.0.0.1:28080/ott/order/index.jsp", shadowOf(web).getLastLoadedUrl());
		assertFalse(mediaPlayer().isPlaying());
	}

	@Test
	public void aliTvWithOrderPlaysOn() throws Exception {
		// The server now reports an order, so the same 31 seconds leave the page hidden and the
		// song playing.
		TestHost.server.setOrdered(true);
		start(null, "10000101");
		TestHost.waitFor("order check", () -> ReflectionHelpers.getField(player, "mOrderUrl") != null);
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		assertEquals(View.GONE, player.findViewById(R.id.webview).getVisibility());
		assertTrue(mediaPlayer().isPlaying());
	}

	@Test
	public void remoteKeysMoveThePlayerPage() throws Exception {
		start(null, "10000101");
		// Key-up events reach the player's page as moveDir calls.
		player.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals("javascript:moveDir('down')", shadowOf((WebView) player.findViewById(R.id.webview)).getLastLoadedUrl());
		// With Enter disabled, Enter sends nothing, so the last URL is still the down move.
		player.setDisableEnterKeyEvent(true);
		player.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("javascript:moveDir('down')", shadowOf((WebView) player.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
