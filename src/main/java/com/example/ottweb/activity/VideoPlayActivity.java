/*
 * Plays the songs in the PlayManager queue as full-screen video and, when the mHasCMCC microphone
 * service is present, records and scores the singer at the same time. onCreate starts the
 * microphone, binds the views and then calls playVideo after 500 ms. playVideo posts a song-detail
 * request, and onHttpRespondContent turns the reply into mCurSong.fileUrl and calls
 * openMusicVideo. openMusicVideo builds a player whose prepare callback starts playback, the
 * recorders, the 500 ms progress loop on mVideoHandler and the score loops on mScoreHandler.
 * Completion, errors and the end-of-song popup all go back to playNext, which advances PlayManager
 * and repeats the cycle. Remote keys are forwarded to the page in the embedded WebView as moveDir
 * calls.
 */
package com.example.ottweb.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cmcc.media.MediaRecorderEx;
import com.cmcc.media.Micphone;
import com.example.ottweb.OttApplication;
import com.example.ottweb.R;
import com.example.ottweb.entity.EventBusBaseEntry;
import com.example.ottweb.entity.EventBusStringTagEntry;
import com.example.ottweb.entity.HistorySongDBEntity;
import com.example.ottweb.entity.Mp3RecordDBEntity;
import com.example.ottweb.entity.SongFavDBEntity;
import com.example.ottweb.entity.SongInfo;
import com.example.ottweb.entity.VideoDownLoadDBEntity;
import com.example.ottweb.manager.PlayManager;
import com.example.ottweb.player.DefalutMediaPlayer;
import com.example.ottweb.player.EosPlayer;
import com.example.ottweb.player.IMediaPlayer;
import com.example.ottweb.utils.AndroidUtils;
import com.example.ottweb.utils.CommUtils;
import com.example.ottweb.utils.DeviceInfoUtils;
import com.example.ottweb.utils.DeviceUtils;
import com.example.ottweb.utils.MP3Recorder;
import com.example.ottweb.utils.MarketConfigUtils;
import com.example.ottweb.utils.SharedPreferencesUtil;
import com.example.ottweb.utils.StatisticsInfoUtils;
import com.example.ottweb.utils.StatisticsUtils;
import com.example.ottweb.utils.StorageUtils;
import com.example.ottweb.utils.http.AsyncHttpUtils;
import com.example.ottweb.utils.http.HttpComm;
import com.example.ottweb.utils.http.HttpContains;
import com.example.ottweb.utils.http.OnHttpPostListener;
import com.example.ottweb.view.CommonDialog;
import com.example.ottweb.view.PointView;
import com.example.ottweb.webapi.VideoApi;
import com.example.ottweb.webapi.WebApiManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Receives song-detail HTTP replies through OnHttpPostListener and panel button presses through
 * View.OnClickListener. There are two playback paths, chosen by the static
 * isEnableVidowViewPlayMusic: a VideoView, or an IMediaPlayer drawing on a SurfaceView. onCreate
 * always sets that flag to false, so the SurfaceView path is the one that runs.
 */
@SuppressLint({ "Recycle", "SimpleDateFormat", "HandlerLeak" })
public class VideoPlayActivity extends BaseActivity implements

		OnHttpPostListener, View.OnClickListener {

	private static final String TAG = "VideoPlayActivity";

	// Milliseconds of inactivity before MSG_HIDE_PANEL toggles the control panel. Key presses and
	// prepare callbacks restart this delay.
	private static final int HIDE_PANEL_TIME = 10000;

	// mVideoHandler handles REFRESH_VIDEO, HIDE_PANEL and REPLAY_VIDEO, and mScoreHandler handles
	// GET_SCORE, REFRESH_SCORE and GET_SCORE_AVG. Each handler only reacts to its own codes, so
	// the values only need to be distinct within each set.
	private static final int MSG_REFRESH_VIDEO = 11;

	private static final int MSG_GET_SCORE = 12;

	private static final int MSG_REFRESH_SCORE = 13;

	private static final int MSG_HIDE_PANEL = 14;

	private static final int MSG_REPLAY_VIDEO = 15;

	private static final int MSG_GET_SCORE_AVG = 16;

	// Number of score windows counted into mScoreTotal. A window counts only while the player is
	// playing and its score is above zero. playVideo resets it to zero for each song.
	private int mScoreCount;

	// Sum of the counted window scores. Dividing by mScoreCount gives the song average, for
	// example 300 / 4 = 75, using integer division.
	private int mScoreTotal;

	// Most recent average computed by MSG_REFRESH_SCORE. showEndDialog uses it to rank the take
	// against recordings already saved.
	private int mAvScore;

	private ProgressBar mProgressBar;

	private TextView mTxtSongName;

	private TextView mTxtSingerName;

	private TextView mTxtCurScore;

	private RelativeLayout mFlSlide;

	private TextView mTxtProgress;

	private TextView mTxtAvScore;

	private TextView mBtnFav;

	private RelativeLayout mLlScore;

	private PointView mPointView;

	private ImageView mIvBoom;

	private RelativeLayout mRlProgressLoading;

	private ImageView mIvPlay;

	private LinearLayout mLlScorePanel;

	private LinearLayout mLlChannel;

	private RelativeLayout mRlScore;

	private ImageView mIvNoScore;

	private LinearLayout mRlPanel;

	private ImageView mIvMusicJump;

	private TextView mTxtChannel;

	// Either 0 or 1, restored from and saved to the "current_chanel" preference. setPlayerChannel
	// turns 0 into setVolume(0, 1) and 1 into setVolume(1, 0).
	private int mCurrChanel = 0;

	// Set by pauseVideo and cleared by resumeVideo. The progress tick checks it so it still reads
	// duration and position while paused, instead of showing 0/0.
	private boolean mPlayerPause = false;

	private ImageView mIvArrow;

	private SurfaceView mSurfaceView;

	private VideoView mVideoView;

	private IMediaPlayer mMediaPlayer;

	// True between surfaceCreated and surfaceDestroyed. While it is false, checkPlayerHolder
	// registers mSurfaceCallback so the video is reopened once the surface exists.
	private boolean mIsSurfacePrepared = false;

	// Set only by the completion listeners. showEndDialog uses it to choose the cancel button
	// label: one text after a natural end, another after an early skip.
	private boolean mIsCompletion = false;

	private boolean mIsVideoReady2Play = false;

	// While true, onKeyUp does not forward DPAD_CENTER or ENTER to the page. onPageFinished clears
	// it, and setDisableEnterKeyEvent sets it from outside.
	private boolean mDisableEnterKeyEvent = false;

	private AnimationDrawable mAnimBoom;

	private MediaRecorder mMediarecorder;

	private MP3Recorder mScoreRecorder;

	// Last playback position in milliseconds, read by the progress tick. A prepare callback seeks
	// here when it is above zero, so a reopen after a server-died error resumes at the same point.
	// save stores it as the recording's data time, and playVideo resets it to 0.
	private int mCurPosition;

	private SongInfo mCurSong;

	// Recording metadata created by openMediaRecorder. A null value means no recording was opened
	// for this song, and the save button then refuses to save.
	private Mp3RecordDBEntity mMP3EntityDb;

	private View mEndView;

	private PopupWindow mEndPopupWindow = null;

	// Path in the cache directory of the AAC file being recorded for the current song.
	private String mRecoredPath;

	private WebView mWebView = null;
	private WebPopupWindow mWebPopupWindow;

	private WebApiManager mWebApiManager;

	private boolean mIsMenuShow = true;

	private boolean mIsShowError = false;

	private Micphone micphone;

	// Defaults to true, so nothing is blocked unless a getIsAuthOrder reply says otherwise.
	// refreshProgress loads mOrderUrl into the WebView when this is false.
	private boolean mIsAuth = true;
	private String mOrderUrl = null;

	// mIsShowOrderUrl becomes true once progress reaches 30 s. mIsIntoShowOrder makes the order
	// page load only once per crossing and is cleared again when progress falls below 30 s.
	private boolean mIsShowOrderUrl = false;
	private boolean mIsIntoShowOrder = false;

	// Set by MSG_REPLAY_VIDEO just before openMusicVideo runs, so that reopen keeps the running
	// recorder. Cleared again inside openMusicVideo and in the prepare callbacks.
	private boolean mIsErrorForDie = false;

	// True only when the "Micphone" system service exists and its setup did not throw.
	// openMediaRecorder clears it for the rest of the activity if opening the recorders throws. It
	// gates the channel button, recording, scoring and the end-of-song popup.
	private boolean mHasCMCC = false;

	// Cache of stream duration in milliseconds, keyed by fileUrl, used when the player itself
	// reports no duration. The value -2 means a refreshDuration probe is still pending for that
	// URL.
	private Map<String, Integer> mUrlDuration = new HashMap<String, Integer>();

	// Y position of the panel while shown. toggleMenu saves it before sliding the panel down and
	// restores it when the panel is shown again.
	private float mPanelY;

	// Posts runnable, which is scheduled only on the VideoView path.
	private Handler handler = new Handler();

	// VideoView position seen at the previous runnable tick, kept so the next tick can compare
	// against it.
	private int mVideoViewOldDuration = 0;

	// Progress tick period in milliseconds. onCreate also uses four times this value, 2000 ms, as
	// the first delay of runnable.
	private static final int REFRESH_DURATION = 500;

	// Period of both MSG_GET_SCORE, which takes a score sample, and MSG_REFRESH_SCORE, which
	// recomputes the average.
	private static final int REFRESH_SCORE = 2000;

	// Volume is sampled every 400 ms, so one 2000 ms score window averages about five readings.
	private static final int REFRESH_SCORE_AVG = 400;

	private static boolean isEnableVidowViewPlayMusic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_play);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Only for one market configuration, an asynchronous order check is sent before playback.
		// Its reply may later set mIsAuth to false and supply mOrderUrl.
		if (MarketConfigUtils.Markets.ALITV.toString().equalsIgnoreCase(
				MarketConfigUtils.getInstance(this).getMarket())) {
			getIsAuthOrder();

		}
		// The saved channel has to be restored before playVideo so the channel label matches it.
		mCurrChanel = SharedPreferencesUtil.getInt("current_chanel", 0);

		// Must run before init, because init reads mHasCMCC to show or hide the channel button.
		initMic();

		isEnableVidowViewPlayMusic = false;

		Log.e(TAG, "VideoView : isEnableVidowViewPlayMusic = "
				+ isEnableVidowViewPlayMusic);

		init();
		// Playback starts from a posted runnable 500 ms after the views are set up, not directly
		// inside onCreate.
		mVideoHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				playVideo();

			}
		}, 500);

		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		Log.e(TAG, "width=" + width + ",height=" + height);

		// The VideoView position watcher only runs on the VideoView path. Its first tick comes
		// 2000 ms after creation.
		if (isEnableVidowViewPlayMusic) {
			handler.postDelayed(runnable, REFRESH_DURATION * 4); // 开始Timer

		}

	}

	private void initMic() {

		// The service is looked up by the "Micphone" name and cast. If it is absent, mHasCMCC
		// stays false and every recording and scoring path is skipped.
		micphone = (Micphone) getSystemService("Micphone");

		if (micphone != null) {
			try {
				int ret = micphone.initial();
				// start runs only after initial returns a non-negative value, and setVolume(100)
				// only after start does the same. mHasCMCC becomes true whenever none of these
				// calls throws, whatever codes they return.
				if (ret >= 0) {
					ret = micphone.start();
					if (ret >= 0) {
						micphone.setVolume(100);
					}
				}
				mHasCMCC = true;
			} catch (Throwable e) {
				e.printStackTrace();
				mHasCMCC = false;
			}

			Log.d(TAG, "getMicNumber" + micphone.getMicNumber());
		} else {
			mHasCMCC = false;
		}
	}

	// Binds every view, configures the WebView, shows either the VideoView or the SurfaceView
	// according to the static flag, and wires the panel buttons to onClick.
	@SuppressLint("NewApi")
	private void init() {

		mRlProgressLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		mTxtSongName = (TextView) findViewById(R.id.txt_song_name);
		mTxtSingerName = (TextView) findViewById(R.id.txt_singer_name);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_bar);
		mTxtProgress = (TextView) findViewById(R.id.txt_time);
		mTxtCurScore = (TextView) findViewById(R.id.txt_cur_score);
		mTxtAvScore = (TextView) findViewById(R.id.txt_av_score);
		mPointView = (PointView) findViewById(R.id.point_view);
		mRlScore = (RelativeLayout) findViewById(R.id.rl_score_panel);
		mIvNoScore = (ImageView) findViewById(R.id.iv_score_none);
		mLlScore = (RelativeLayout) findViewById(R.id.ll_score);
		mIvPlay = (ImageView) findViewById(R.id.iv_play);

		mRlPanel = (LinearLayout) findViewById(R.id.rl_panel);
		mIvMusicJump = (ImageView) findViewById(R.id.iv_music_jump);
		mTxtChannel = (TextView) findViewById(R.id.btn_channel);

		mFlSlide = (RelativeLayout) findViewById(R.id.fl_slide);
		mIvBoom = (ImageView) findViewById(R.id.iv_boom);

		mWebView = (WebView) findViewById(R.id.webview);
		mIvArrow = (ImageView) findViewById(R.id.iv_arrow);

		// The iv_boom image must hold an AnimationDrawable, otherwise this cast throws during
		// creation. playBoom positions that animation and plays it.
		mAnimBoom = (AnimationDrawable) mIvBoom.getDrawable();
		mBtnFav = (TextView) findViewById(R.id.btn_favorite);
		mLlScorePanel = (LinearLayout) findViewById(R.id.ll_panel_score);

		mLlChannel = (LinearLayout) findViewById(R.id.ll_channel);

		mVideoView = (VideoView) findViewById(R.id.videoView);

		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);

		// initWebView creates mWebApiManager, which the WebView client uses to route js URLs.
		initWebView();

		if (isEnableVidowViewPlayMusic) {
			mVideoView.setVisibility(View.VISIBLE);
			mSurfaceView.setVisibility(View.GONE);
		} else {
			mVideoView.setVisibility(View.GONE);
			mSurfaceView.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.ll_re_play).setOnClickListener(this);
		findViewById(R.id.ll_next).setOnClickListener(this);
		findViewById(R.id.ll_channel).setOnClickListener(this);
		findViewById(R.id.ll_favorite).setOnClickListener(this);
		findViewById(R.id.ll_get_song).setOnClickListener(this);
		findViewById(R.id.ll_song_list).setOnClickListener(this);
		findViewById(R.id.ll_panel_score).setOnClickListener(this);
		findViewById(R.id.ll_play).setOnClickListener(this);
		mFlSlide.setOnClickListener(this);
		
		// The channel button is shown only when the microphone service initialised.
		if (mHasCMCC) {
			mLlChannel.setVisibility(View.VISIBLE);
		} else {
			mLlChannel.setVisibility(View.GONE);
		}
		refreshFav();
		// Only an initial value. mIsMenuShow starts true, so the first toggleMenu call re-reads
		// the laid-out Y before sliding the panel away.
		mPanelY = mRlPanel.getY();
	}

	// Resets everything for the song at the head of the PlayManager queue. It releases the
	// recorder and player, stops the progress tick, sets the channel label and posts the detail
	// request. The video itself opens only when the reply reaches onHttpRespondContent.
	public void playVideo() {

		releaseMediaRecorder();

		releasePlayer();

		mVideoHandler.removeMessages(MSG_REFRESH_VIDEO);

		SongInfo song = PlayManager.getInstance().getPlayingSong();
		// An empty queue shows a toast and closes the activity.
		if (song == null) {
			showToast("没有播放歌曲");
			finish();
		} else {

			mCurSong = song;
			if (mCurSong != null) {
				// For a code that does not support channels, the channel is forced to 0 here in
				// memory only. The saved preference is left unchanged, so later songs still get
				// the stored choice.
				boolean isSupportChannel = getIsSupportChannel(mCurSong.code);
				if (isSupportChannel) {
					if (mCurrChanel == 0) {
						mTxtChannel.setText("原唱");
					} else {
						mTxtChannel.setText("伴唱");
					}
				} else {
					mTxtChannel.setText("原唱");
					mCurrChanel = 0;

				}

			}

			updateToolBarView(song);
			querySongDetail(song);
			mRlPanel.setVisibility(View.VISIBLE);
			// Resets per-song state so the scores and resume position of the previous song do not
			// carry over. mMP3EntityDb is cleared so saving stays disabled until the recorder
			// opens again.
			mCurPosition = 0;
			mIsShowError = false;
			mAvScore = 0;
			mScoreTotal = 0;
			mScoreCount = 0;
			mMP3EntityDb = null;
		}

	}

	// Runs from the song-detail reply, from surfaceCreated and from MSG_REPLAY_VIDEO. An empty
	// fileUrl skips to the next song. Otherwise it records the song in history, builds a new
	// player, attaches the listeners, chooses a local or remote source and prepares it
	// asynchronously.
	@SuppressLint("NewApi")
	private void openMusicVideo() {

		if (TextUtils.isEmpty(mCurSong.fileUrl)) {
			showToast("获取歌曲视频失败，播放下一首");
			playNext();

		} else {

			if (isEnableVidowViewPlayMusic) {
				mVideoView.setVideoURI(Uri.parse(mCurSong.fileUrl)); // 播放部分
			}

			if (mWebPopupWindow != null && mWebPopupWindow.isShowing()) {
				mWebPopupWindow.dismiss();
			}

			// Deleting rows with the same code before saving keeps one history row per song code,
			// carrying the latest play time.
			if (mCurSong != null && mCurSong.code != null) {
				// set history DB begin
				DataSupport.deleteAll(HistorySongDBEntity.class, "code=?",
						mCurSong.code);
				HistorySongDBEntity hisSong = new HistorySongDBEntity();
				hisSong.setCode(mCurSong.code);
				hisSong.setPlayTime(System.currentTimeMillis());
				hisSong.setSinger(mCurSong.singer_name);
				hisSong.setSongID(mCurSong.songID);
				hisSong.setSongName(mCurSong.song_name);
				hisSong.save();
				// set history DB end
			}

			try {

				// When this method runs twice, for example from the detail reply and then from
				// surfaceCreated, the earlier player is released before it is replaced. Exceptions
				// from release are ignored.
				if (mMediaPlayer != null) {
					try {
						mMediaPlayer.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The iv_music_jump image must hold an AnimationDrawable. It is started only if it
				// is not already running.
				AnimationDrawable draw = (AnimationDrawable) mIvMusicJump
						.getDrawable();
				if (!draw.isRunning()) {
					draw.start();
					Log.e(TAG, "run");
				}

				updateToolBarView(mCurSong);

				// EosPlayer is used only when the microphone service is missing and DeviceUtils
				// reports support for it. In every other case DefalutMediaPlayer is used.
				if (!mHasCMCC && DeviceUtils.isSuppotEos()) {
					mMediaPlayer = new EosPlayer();
					Log.e(TAG, "use eos player");
				} else {
					mMediaPlayer = new DefalutMediaPlayer();
					Log.e(TAG, "use defalut player");
				}
				mMediaPlayer.reset();

				// If the surface is not ready yet, this registers mSurfaceCallback. Its
				// surfaceCreated later calls openMusicVideo again, building a fresh player that
				// draws on the new surface.
				checkPlayerHolder();

				// On the server-died replay path the recorder is kept so the recording continues
				// across the reopen. On every other path the recorder is released here.
				if (!mIsErrorForDie) {
					releaseMediaRecorder();
				}
				mIsErrorForDie = false;
				mIsCompletion = false;

				mRlProgressLoading.setVisibility(View.VISIBLE);
				if (!isEnableVidowViewPlayMusic) {
					mMediaPlayer.setDisplay(mSurfaceView.getHolder());
					mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
					mMediaPlayer.setOnErrorListener(mOnErrorListener);
					mMediaPlayer.setOnInfoListener(mOnInfoListener);
					mMediaPlayer.setOnPreparedListener(mOnPreparedListener);

					String videoCode = mCurSong.code;
					List<VideoDownLoadDBEntity> downloadDBData = null;
					try {
						// The first download row with this code is used. A database exception is
						// logged, the list stays null, and the stream URL is played instead.
						downloadDBData = DataSupport.where("code=?", videoCode)
								.find(VideoDownLoadDBEntity.class);

						Log.e(TAG, " find VideoDownLoadDBEntity is : "
								+ downloadDBData);
					} catch (Exception e) {
						Log.e(TAG,
								"find VideoDownLoadDBEntity exception : "
										+ e.getMessage());
						e.printStackTrace();
					}

					File file = null;

					if (downloadDBData != null && !downloadDBData.isEmpty()) {
						String fileLocalPath = downloadDBData.get(0)
								.getFileLocalPath();

						if (!TextUtils.isEmpty(fileLocalPath)) {
							file = new File(fileLocalPath);
						}
					}

					// a downloaded copy is played unless its local file is missing
					if (downloadDBData != null && !downloadDBData.isEmpty()
							&& file != null && file.exists()) {

						String filePath = downloadDBData.get(0)
								.getFileLocalPath();
						Log.e(TAG, "video play url=" + filePath);
						mMediaPlayer.setDataSource(filePath);
					} else {
						Log.e(TAG, "video play url=" + mCurSong.fileUrl);
						mMediaPlayer.setDataSource(mCurSong.fileUrl);
					}

					mMediaPlayer.setScreenOnWhilePlaying(true);

					// Playback actually begins in mOnPreparedListener once preparation finishes.
					// Until then the loading overlay stays visible.
					mMediaPlayer.prepareAsync();

				} else {

					// The VideoView path installs the same completion, error, info and prepare
					// behaviour as the IMediaPlayer listener fields below, written inline here.
					mVideoView
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {

									mIsCompletion = true;

									mVideoHandler
											.removeMessages(MSG_REFRESH_VIDEO);
									mScoreHandler
											.removeMessages(MSG_GET_SCORE);
									mScoreHandler
											.removeMessages(MSG_REFRESH_SCORE);
									mScoreHandler
											.removeMessages(MSG_GET_SCORE_AVG);
									try {
										if (mHasCMCC) {
											showEndDialog();
										} else {
											playNext();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});

					mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {

							if (!mIsShowError) {
								// An error with code -38 is ignored completely and does not set
								// mIsShowError, so a later error can still be reported.
								if (what != -38) {
									mIsShowError = true;

									if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {

										mMediaPlayer.release();
										pauseVideo(true);
										mVideoHandler.sendEmptyMessageDelayed(
												MSG_REPLAY_VIDEO, 2000);

										AlertDialog.Builder builder = new AlertDialog.Builder(
												VideoPlayActivity.this);
										builder.setMessage("只是一个提示页面die");
										builder.setTitle("提示");
										DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
											}
										};
										builder.setPositiveButton("确定",
												listener);
										builder.create().show();
									} else {

										Log.e(TAG, "error");

										Log.e(TAG, "play onError,what=" + what
												+ ",extra=" + extra);

										try {
											mMediaPlayer.stop();
										} catch (Exception e) {
											e.printStackTrace();
										}

										AlertDialog.Builder builder = new AlertDialog.Builder(
												VideoPlayActivity.this);
										builder.setMessage("网络故障,请按“确定”退出播放器！");
										builder.setTitle("提示");
										DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {

												playNext();

											}
										};
										builder.setPositiveButton("确定",
												listener);
										builder.create().show();

										mIsShowError = true;

										mVideoHandler
												.removeMessages(MSG_REFRESH_VIDEO);
										mScoreHandler
												.removeMessages(MSG_GET_SCORE);
										mScoreHandler
												.removeMessages(MSG_REFRESH_SCORE);
										mScoreHandler
												.removeMessages(MSG_GET_SCORE_AVG);

									}
								}
							}

							// Returning true tells VideoView the error has been handled, so
							// VideoView does not show its own error dialog.
							return true;
						}
					});

					mVideoView
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									onPreparedImpl(mp);
								}
							});
					mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
						@Override
						public boolean onInfo(MediaPlayer mp, int what,
								int extra) {
							if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
								pauseVideo(true);
							} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
								resumeVideo();
							}
							return false;
						}

					});

				}

			} catch (IllegalArgumentException e) {
				// A failure while configuring or preparing is only logged. The loading overlay
				// shown earlier stays visible and no song change happens.
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	// Shared prepare handling for the VideoView path. It hides the loading overlay, starts
	// playback, seeks to any saved position, starts channel routing and recording when mHasCMCC is
	// true, restarts the progress tick at once and arms the panel auto-hide.
	private void onPreparedImpl(MediaPlayer mp) {
		mRlProgressLoading.setVisibility(View.GONE);
		mIsVideoReady2Play = true;
		mp.start();
		if (mCurPosition > 0) {
			mp.seekTo(mCurPosition);
		}

		if (mHasCMCC) {
			setPlayerChannel();
			openMediaRecorder();
			startRecord();
		}

		mVideoHandler.removeMessages(MSG_REFRESH_VIDEO);
		mVideoHandler.sendEmptyMessage(MSG_REFRESH_VIDEO);
		mVideoHandler.sendEmptyMessageDelayed(MSG_HIDE_PANEL, HIDE_PANEL_TIME);
		mIsErrorForDie = false;

	}

	// The channel is applied as per-side volume: channel 0 calls setVolume(0, 1) and channel 1
	// calls setVolume(1, 0). Without a player it only logs.
	private void setPlayerChannel() {
		if (mMediaPlayer != null) {
			Log.d(TAG, "切换声道");
			if (mCurrChanel == 0) {
				mMediaPlayer.setVolume(0, 1);

			} else {
				mMediaPlayer.setVolume(1, 0);

			}
		} else {
			Log.d(TAG, "切换声道失败");
		}
	}

	// Returns whether the surface is already created. It registers the callback only while the
	// surface is not ready.
	private boolean checkPlayerHolder() {
		if (mSurfaceView != null && !mIsSurfacePrepared) {
			mSurfaceView.getHolder().addCallback(mSurfaceCallback);
		}
		return mIsSurfacePrepared;
	}

	// surfaceCreated opens the video, so a song whose detail arrived before the surface existed
	// starts as soon as the surface is created. surfaceDestroyed only clears the flag and leaves
	// the player alive.
	SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mIsSurfacePrepared = false;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mIsSurfacePrepared = true;
			openMusicVideo();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}
	};

	// Removes the progress and all score messages first so no loop keeps ticking against a
	// finished player. With the microphone service it shows the end popup so the take can be
	// saved; otherwise it moves straight to the next song.
	IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {

			mIsCompletion = true;

			mVideoHandler.removeMessages(MSG_REFRESH_VIDEO);
			mScoreHandler.removeMessages(MSG_GET_SCORE);
			mScoreHandler.removeMessages(MSG_REFRESH_SCORE);
			mScoreHandler.removeMessages(MSG_GET_SCORE_AVG);
			try {
				if (mHasCMCC) {
					showEndDialog();
				} else {
					playNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	// Only the first reported error per song is handled, because mIsShowError is reset in
	// playVideo. For server-died, the player is released, the loading overlay is shown and
	// MSG_REPLAY_VIDEO reopens the song after 2000 ms, resuming at mCurPosition. mIsShowError
	// stays true, so errors after that reopen are not reported again. Any other error stops the
	// player and shows a dialog whose button plays the next song.
	IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {

			if (!mIsShowError) {

				if (what != -38) {

					mIsShowError = true;

					if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {

						mMediaPlayer.release();
						pauseVideo(true);
						mVideoHandler.sendEmptyMessageDelayed(MSG_REPLAY_VIDEO,
								2000);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								VideoPlayActivity.this);
						builder.setMessage("只是一个提示页面die");
						builder.setTitle("提示");
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						};
						builder.setPositiveButton("确定", listener);
						builder.create().show();
					} else {
						Log.e(TAG, "error");

						Log.e(TAG, "play onError,what=" + what + ",extra="
								+ extra);
						try {
							mMediaPlayer.stop();
						} catch (Exception e) {
							e.printStackTrace();
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(
								VideoPlayActivity.this);
						builder.setMessage("网络故障,请按“确定”退出播放器！");
						builder.setTitle("提示");
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								playNext();
							}
						};
						builder.setPositiveButton("确定", listener);
						builder.create().show();

						mIsShowError = true;

						mVideoHandler.removeMessages(MSG_REFRESH_VIDEO);
						mScoreHandler.removeMessages(MSG_GET_SCORE);
						mScoreHandler.removeMessages(MSG_REFRESH_SCORE);
						mScoreHandler.removeMessages(MSG_GET_SCORE_AVG);
					}
				}

			}
			return true;
		}
	};
	// Buffering start pauses through pauseVideo(true), which shows the loading overlay. Buffering
	// end resumes. Returning false leaves the info event to any default handling.
	IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				pauseVideo(true);
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				resumeVideo();
			}
			return false;
		}

	};

	// Same sequence as onPreparedImpl, but for the IMediaPlayer path. The MSG_REFRESH_VIDEO
	// message is removed before being sent, so only one progress loop ever runs.
	IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			mRlProgressLoading.setVisibility(View.GONE);
			mIsVideoReady2Play = true;
			mp.start();
			if (mCurPosition > 0) {
				mp.seekTo(mCurPosition);
			}

			if (mHasCMCC) {
				setPlayerChannel();
				openMediaRecorder();
				startRecord();
			}

			mVideoHandler.removeMessages(MSG_REFRESH_VIDEO);
			mVideoHandler.sendEmptyMessage(MSG_REFRESH_VIDEO);
			mVideoHandler.sendEmptyMessageDelayed(MSG_HIDE_PANEL,
					HIDE_PANEL_TIME);
			mIsErrorForDie = false;
		}
	};

	// Handles the buttons of the end-of-song popup. Each button disables itself first so a
	// repeated press is not handled twice. Save stores the take only when a recording exists and
	// then plays the next song either way. Cancel releases everything, closes the activity and
	// advances the queue.
	private View.OnClickListener mDialogClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setEnabled(false);
			switch (v.getId()) {

			case R.id.btn_final_next:
				playNext();
				break;
			case R.id.btn_final_save:
				if (mHasCMCC && mMP3EntityDb != null) {
					save();

				} else {
					showToast("没有混音无法保存");
				}
				playNext();

				break;
			case R.id.btn_final_cancel:
				if (mEndPopupWindow != null && mEndPopupWindow.isShowing()) {
					mEndPopupWindow.dismiss();
				}
				releaseMediaRecorder();
				releasePlayer();

				finish();
				PlayManager.getInstance().playNext();

				break;
			}

			if (mEndPopupWindow != null && mEndPopupWindow.isShowing()) {
				mEndPopupWindow.dismiss();
			}
		}
	};

	// MSG_REFRESH_VIDEO reads duration and position every 500 ms and shows 0/0 when the player is
	// neither playing nor paused. MSG_HIDE_PANEL calls toggleMenu. MSG_REPLAY_VIDEO reopens the
	// current song after a server-died error.
	@SuppressLint("NewApi")
	Handler mVideoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long duration, position;
			switch (msg.what) {
			case MSG_REFRESH_VIDEO:
				duration = 0;
				position = 0;
				try {
					if (isEnableVidowViewPlayMusic) {
						if (mVideoView != null
								&& (mVideoView.isPlaying() || mPlayerPause)) {
							duration = mVideoView.getDuration();
							position = mVideoView.getCurrentPosition();
							mCurPosition = mVideoView.getCurrentPosition();
						} else {
							refreshProgress(0, 0);
						}

					} else {
						if (mMediaPlayer != null
								&& (mMediaPlayer.isPlaying() || mPlayerPause)) {
							duration = mMediaPlayer.getDuration();
							position = mMediaPlayer.getCurrentPosition();
							mCurPosition = (int) mMediaPlayer
									.getCurrentPosition();
						} else {
							refreshProgress(0, 0);
						}
					}
					// -2 marks a duration lookup that is already in progress
					if (position > 0 && duration <= 0) {
						// Example: the player reports position 1200 and duration 0 for a URL not
						// yet in the map. The URL is stored as -2 and a probe starts, later ticks
						// see -2 and wait, and once the probe stores 215000 each tick shows it. A
						// stored value of 0 or below, other than -2, starts another probe.
						if (mUrlDuration.containsKey(mCurSong.fileUrl)) {
							long d = mUrlDuration.get(mCurSong.fileUrl);
							if (d > 0) {
								duration = d;
							} else if (d != -2) {
								mUrlDuration.put(mCurSong.fileUrl, -2);
								refreshDuration();
							}
						} else {
							mUrlDuration.put(mCurSong.fileUrl, -2);
							refreshDuration();
						}
					}
					refreshProgress((int) position, (int) duration);
				} catch (Exception e) {
					Log.e(TAG, "e", e);
					e.printStackTrace();
				}
				// The tick reschedules itself even after an exception. It stops only when removed
				// by completion, an error, playVideo, showEndDialog or onDestroy.
				mVideoHandler.sendEmptyMessageDelayed(MSG_REFRESH_VIDEO,
						REFRESH_DURATION);
				break;
			case MSG_HIDE_PANEL:
				// This toggles rather than hides. If the message fires while the panel is already
				// hidden, the panel slides back in.
				toggleMenu();
				break;
			case MSG_REPLAY_VIDEO:
				mIsErrorForDie = true;
				openMusicVideo();
				break;

			default:
				break;
			}
		}
	};

	// avaScore and avaCount add up the volume readings taken between two score ticks and are reset
	// at each MSG_GET_SCORE. They belong to this handler instance, so they are not reset by
	// playVideo.
	private Handler mScoreHandler = new Handler() {
		int avaScore = 0;
		int avaCount = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_SCORE_AVG:

				avaScore += mScoreRecorder.getVolume();
				avaCount += 1;

				mScoreHandler.removeMessages(MSG_GET_SCORE_AVG);
				mScoreHandler.sendEmptyMessageDelayed(MSG_GET_SCORE_AVG,
						REFRESH_SCORE_AVG);
				break;

			case MSG_GET_SCORE:

				int tempScore = 0;

				if (avaCount > 0) {
					// Example: readings of 40, 60, 50, 70 and 30 in one 2 s window give 250 / 5 =
					// 50. A window with no readings scores 0.
					tempScore = avaScore / avaCount;
					avaScore = 0;
					avaCount = 0;
				}

				Log.e(TAG, "tempScore=" + tempScore);

				// A non-null Point from PointView means an explosion animation should play at that
				// spot.
				Point p = mPointView.setScore(tempScore);
				if (p != null) {
					playBoom(p);
				}

				try {
					// Only positive scores taken while the player is playing enter the average, so
					// silence and paused time do not lower it. A null player throws here; the
					// exception is caught and the sample is skipped.
					if (mMediaPlayer.isPlaying() && tempScore != -1
							&& tempScore > 0) {
						mScoreTotal += tempScore;
						mScoreCount++;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (tempScore != -1) {
					mTxtCurScore.setText(tempScore + "");
				}

				mScoreHandler.removeMessages(MSG_GET_SCORE);
				mScoreHandler.sendEmptyMessageDelayed(MSG_GET_SCORE,
						REFRESH_SCORE);
				break;

			case MSG_REFRESH_SCORE:
				// The average is recomputed and reported to statistics every 2 s while there is at
				// least one counted sample. Example: total 300 over 4 samples gives 75.
				if (mScoreCount != 0) {
					mAvScore = mScoreTotal / mScoreCount;
					StatisticsUtils.sendMediaPlayScoreStatisticsInfo(
							VideoPlayActivity.this, mAvScore, mCurSong,
							mMediaPlayer.getDuration());
				}

				mTxtAvScore.setText(mAvScore + "");
				mScoreHandler.removeMessages(MSG_REFRESH_SCORE);
				mScoreHandler.sendEmptyMessageDelayed(MSG_REFRESH_SCORE,
						REFRESH_SCORE);
				break;
			}
		}
	};

	// Runs stop, reset and release, then clears the field. If any call throws, the later calls are
	// skipped and mMediaPlayer keeps its old reference.
	private void releasePlayer() {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Stops the scoring recorder and the AAC recorder and removes all score messages. If stop
	// throws, for example for a recorder that never started, release is skipped and the field
	// stays set; openMediaRecorder releases such an instance before replacing it.
	private void releaseMediaRecorder() {

		if (mScoreRecorder != null) {
			mScoreRecorder.stop();
			mScoreRecorder = null;
		}
		if (mMediarecorder != null) {
			try {
				mMediarecorder.stop();
				mMediarecorder.release();
				mMediarecorder = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mScoreHandler.removeMessages(MSG_GET_SCORE);
		mScoreHandler.removeMessages(MSG_REFRESH_SCORE);
		mScoreHandler.removeMessages(MSG_GET_SCORE_AVG);
	}

	// Replaces both recorders, configures the AAC recorder and creates the recording entity, then
	// starts the three score loops immediately. The AAC recorder is not started here; startRecord
	// prepares and starts it afterwards. Any Throwable clears mHasCMCC for the rest of the
	// activity.
	private void openMediaRecorder() {
		try {
			if (mScoreRecorder != null) {
				mScoreRecorder.stop();
			}

			mScoreRecorder = new MP3Recorder();

			if (mMediarecorder != null) {
				mMediarecorder.release();
			}
			mMediarecorder = new MediaRecorder();

			if (mHasCMCC) {
				try {
					// vendor-specific audio source of the CMCC box
					mMediarecorder.setAudioSource(1001);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				mMediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			}

			// MediaRecorder requires this order: the audio source first, then the output format,
			// then the encoder and its settings. The result is stereo ADTS AAC at 44100 Hz and
			// 64000 bit/s.
			mMediarecorder
					.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			mMediarecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediarecorder.setAudioSamplingRate(44100);
			mMediarecorder.setAudioEncodingBitRate(64000);
			mMediarecorder.setAudioChannels(2);

			SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");
			Date datee = new Date();
			String timeStr = date.format(datee);

			// The file is named after the current time in yyyyMMddHHmmss form with ".aac" added,
			// placed in the cache directory path from StorageUtils.
			String recordPath = StorageUtils
					.getCacheDirectory(getApplicationContext()) + timeStr
					+ ".aac";
			mRecoredPath = recordPath;

			File f = new File(recordPath);
			// The parent directory is created when missing, before the recorder is given the path.
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			mMediarecorder.setOutputFile(recordPath);

			try {
				mScoreRecorder.start();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Only the path, creation time, file name and code are known at this point. save fills
			// in the song details, duration, size and average score.
			mMP3EntityDb = new Mp3RecordDBEntity();

			mMP3EntityDb.setFilePath(recordPath);
			mMP3EntityDb.setCreateTime(datee.getTime());
			mMP3EntityDb.setFileName(new File(recordPath).getName());
			mMP3EntityDb.setCode(mCurSong.code);

			mScoreHandler.removeMessages(MSG_GET_SCORE);
			mScoreHandler.sendEmptyMessage(MSG_GET_SCORE);
			mScoreHandler.removeMessages(MSG_REFRESH_SCORE);
			mScoreHandler.sendEmptyMessage(MSG_REFRESH_SCORE);
			mScoreHandler.removeMessages(MSG_GET_SCORE_AVG);
			mScoreHandler.sendEmptyMessage(MSG_GET_SCORE_AVG);

		} catch (Throwable e) {
			mHasCMCC = false;

			e.printStackTrace();
		}
	}

	// Prepares and then starts the recorder. IllegalStateException and IOException are only
	// logged; any other failure shows a toast saying this box cannot record.
	private void startRecord() {
		try {
			if (mMediarecorder != null) {
				mMediarecorder.prepare();
				mMediarecorder.start();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			showToast("当前盒子不能录音");
			Log.e(TAG, "open record error", e);

		}

	}

	private void updateToolBarView(SongInfo song) {
		mTxtSongName.setText(song.song_name);
		mTxtSongName.requestFocus();
		// Focus is requested on the song name and then on the play button, so the play button ends
		// up focused.
		findViewById(R.id.ll_play).requestFocus();
		mTxtSingerName.setText(song.singer_name);
		mProgressBar.setProgress(0);
	}

	private void querySongDetail(SongInfo song) {
		try {
			List<NameValuePair> nameValuepairs = new ArrayList<NameValuePair>();
			nameValuepairs.add(new BasicNameValuePair("songCode", song.code));
			// The what value 279 is the tag that onHttpRespondContent matches to recognise this
			// reply. A NullPointerException while building the request is logged, and then no
			// request is sent.
			new HttpComm().postHttp(279,
					HttpContains.GET_SONG_DETAIL, null, nameValuepairs, this);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// A reply arriving after finish is dropped so it cannot start playback on a closing
		// activity.
		if (isFinishing()) {
			return;
		}
		closeProgress();
		Log.e(TAG, "result=" + content);
		switch (what) {
		case 279:
			// Builds a fresh SongInfo from the "message" object. Fields not parsed here keep
			// SongInfo defaults, and this object replaces mCurSong.
			SongInfo s = new SongInfo();
			try {
				JSONObject o = new JSONObject(content);
				boolean isSuccess = o.optBoolean("success");
				if (isSuccess) {
					JSONObject songO = new JSONObject(o.optString("message"));

					String playUrl = songO.optString("playUrl");

					// A non-rtsp relative path such as "a/1.mp4" gets the fixed media base
					// prefixed, and a URL starting with "http" is kept as is. An rtsp or empty URL
					// becomes "" on the SurfaceView path.
					if (!TextUtils.isEmpty(playUrl)
							&& playUrl.indexOf("rtsp:") != 0) {
						if (playUrl.indexOf("http") != 0) {
							s.fileUrl = "http://mv2.media-cdn.example/mv/" + playUrl;
						} else {
							s.fileUrl = playUrl;
						}
					} else {
						if (isEnableVidowViewPlayMusic) {
							s.fileUrl = playUrl;
						} else {
							s.fileUrl = "";
						}
					}

					s.songID = songO.optString("id");
					s.code = songO.optString("code");
					s.song_name = songO.optString("name");
					s.singer_name = songO.optString("player");
				}
			} catch (JSONException e) {
			}

			// A JSON error or success=false leaves fileUrl empty, which is handled like any other
			// failure: a toast, then the next song.
			if (TextUtils.isEmpty(s.fileUrl)) {
				showToast("获取歌曲信息失败");
				playNext();
			} else {
				mCurSong = s;
				openMusicVideo();
			}
			break;
		}
	}

	@Override
	public void onException(int what, Exception e) {
		if (isFinishing()) {
			return;
		}
		showToast("获取歌曲信息失败，播放下一首");
		playNext();
		Log.e(TAG, "error,e");
	}

	// Closes the other popups, stops every loop, stops the AAC recorder so the file is finalised
	// for saving, and pauses the player. It then shows a popup with the average score and the
	// take's rank among saved recordings.
	private void showEndDialog() {

		if (mWebPopupWindow != null && mWebPopupWindow.isShowing()) {
			mWebPopupWindow.dismiss();
		}

		if (mEndPopupWindow != null && mEndPopupWindow.isShowing()) {
			mEndPopupWindow.dismiss();
		}

		mVideoHandler.removeMessages(MSG_REFRESH_VIDEO);
		mScoreHandler.removeMessages(MSG_GET_SCORE);
		mScoreHandler.removeMessages(MSG_REFRESH_SCORE);
		mScoreHandler.removeMessages(MSG_GET_SCORE_AVG);
		try {
			mMediarecorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
		mEndView = View.inflate(getApplicationContext(), R.layout.dialog_end,
				null);
		TextView mTxtTotalTitle = (TextView) mEndView
				.findViewById(R.id.count_title);
		TextView finalCount = (TextView) mEndView
				.findViewById(R.id.final_count_info);
		Button btnNext = (Button) mEndView.findViewById(R.id.btn_final_next);
		Button btnCancel = (Button) mEndView
				.findViewById(R.id.btn_final_cancel);
		Button btnSave = (Button) mEndView.findViewById(R.id.btn_final_save);
		btnNext.setOnClickListener(mDialogClick);
		btnCancel.setOnClickListener(mDialogClick);
		btnSave.setOnClickListener(mDialogClick);
		int avCount = 0;
		if (mScoreCount > 0) {
			avCount = mAvScore;
			mTxtTotalTitle.setText(mAvScore + "");
		}

		// The rank is the number of saved recordings with a strictly higher avScore, plus one.
		// Example: average 70 with three stored takes above 70 gives rank 4. With no counted
		// samples the threshold is 0, and every take with a positive score ranks higher.
		List<Mp3RecordDBEntity> mp3List = DataSupport.where("avScore>?",
				avCount + "").find(Mp3RecordDBEntity.class);

		int s;

		if (mp3List != null && !mp3List.isEmpty()) {
			s = mp3List.size() + 1;
		} else {
			s = 1;
		}

		finalCount
				.setText(String.format("你太棒了，这次排进了个人历史第%1$d名！", s));

		if (mIsCompletion) {

			btnCancel.setText("返回");
		} else {
			btnCancel.setText("取消");
		}

		mEndPopupWindow = new PopupWindow(mEndView,
				(int) getResources().getDimension(R.dimen.layx640),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// A focusable popup receives the D-pad keys, so its buttons can be reached with the
		// remote.
		mEndPopupWindow.setFocusable(true);

		mEndPopupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER,
				0, 0);
	}

	// isProgress true, used for buffering and errors, shows the loading overlay. isProgress false,
	// used for a user pause, shows the play icon. In both cases mPlayerPause is set and the
	// recorder is paused.
	private void pauseVideo(boolean isProgress) {

		if (isProgress) {
			mRlProgressLoading.setVisibility(View.VISIBLE);
		} else {
			mIvPlay.setImageResource(R.drawable.icon_big_play);
		}

		try {
			if (isEnableVidowViewPlayMusic) {
				if (mVideoView != null) {
					mVideoView.pause();
					mPlayerPause = true;
				}
			} else {
				if (mMediaPlayer != null) {

					mMediaPlayer.pause();
					mPlayerPause = true;
				}
			}

			pauseRecord();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Always hides the loading overlay and shows the pause icon, then restarts whichever player is
	// active and resumes the recorder.
	private void resumeVideo() {

		mRlProgressLoading.setVisibility(View.GONE);

		mIvPlay.setImageResource(R.drawable.icon_big_pause);

		if (isEnableVidowViewPlayMusic) {
			if (mVideoView != null) {
				try {
					mVideoView.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mPlayerPause = false;
			}
		} else {
			if (mMediaPlayer != null) {
				try {
					mMediaPlayer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mPlayerPause = false;
			}
		}
		resumeRecord();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_play:
			try {

				if (isEnableVidowViewPlayMusic) {
					if (mVideoView.isPlaying()) {
						pauseVideo(false);
					} else {
						resumeVideo();
					}
				} else {
					// A null player throws here; the exception is caught and the press does
					// nothing.
					if (mMediaPlayer.isPlaying()) {
						pauseVideo(false);
					} else {
						resumeVideo();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.ll_next:
			// With the microphone service, skipping shows the end popup first so the take can
			// still be saved or ranked.
			if (mHasCMCC) {
				showEndDialog();

			} else {
				playNext();
			}
			break;
		case R.id.ll_re_play:
			// Replay goes through playVideo, which fetches the details again and restarts from
			// position 0.
			playVideo();
			break;
		case R.id.ll_get_song:
			showUrlDialog(HttpContains.ORDER_SONG_DIALOG + mCurSong.code + "#");
			break;
		case R.id.ll_song_list:
			int count = 0;
			List<SongInfo> l = PlayManager.getInstance().getSongList();
			if (l != null) {
				count = l.size();
			}
			// The song-list page receives the current code and the current queue length as a count
			// parameter.
			showUrlDialog(HttpContains.SONG_LIST_DIALOG + mCurSong.code
					+ "&count=" + count);
			break;
		case R.id.ll_channel:
			if (mCurSong != null) {
				// An unsupported code forces channel 0, persists it and tells the user the song
				// has no accompaniment track.
				boolean isSupportChannel = getIsSupportChannel(mCurSong.code);
				if (isSupportChannel) {
					changeChannel();
				} else {
					mTxtChannel.setText("原唱");
					mCurrChanel = 0;
					showToast("此歌曲不支持伴唱");
					SharedPreferencesUtil.saveInt("current_chanel",
							mCurrChanel);

				}
			}
			break;
		case R.id.fl_slide:
			toggleMenu();
			break;
		case R.id.ll_favorite:
			// set favorite DB
			if (mCurSong == null) {
				// Favourites are toggled per song code: an existing row is deleted, otherwise a
				// row is saved with the song type taken from mv_version.
				showToast("当前无播放歌曲收藏");
				break;
			}
			int songType = CommUtils
					.tranMvVersion2SongType(mCurSong.mv_version);
			List<SongFavDBEntity> songs = DataSupport.where("code=?",
					mCurSong.code).find(SongFavDBEntity.class);

			if (songs != null && !songs.isEmpty()) {
				SongFavDBEntity song = songs.get(0);
				song.delete();
			} else {
				SongFavDBEntity song = new SongFavDBEntity();
				song.setSongID(mCurSong.songID);
				song.setSongName(mCurSong.song_name);
				song.setCode(mCurSong.code);
				song.setSinger(mCurSong.singer_name);
				song.setSongType(songType);
				song.save();
			}
			refreshFav();
			break;
		case R.id.ll_panel_score:
			// Without the microphone service, the score button only toggles an image saying
			// scoring is unavailable.
			if (mHasCMCC) {
				toggleScore();
			} else {
				if (mIvNoScore.getVisibility() == View.VISIBLE) {
					mIvNoScore.setVisibility(View.GONE);
				} else {
					mIvNoScore.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}

	// Looks at characters 4 and 5 of the code. "04", or a code starting with "8888", gives false;
	// "01", "02" or "03" gives true; anything else, or a code shorter than 6, gives false.
	// Examples: "123402xx" gives true, and "88880100" gives false despite its "01".
	private boolean getIsSupportChannel(String songId) {

		if (songId != null && songId.length() >= 6) {
			String songInfo = songId.substring(4, 6);

			if (songInfo.equals("04") || songId.startsWith("8888")) {
				return false;
			} else {

				if (songInfo.equals("01") || songInfo.equals("02")
						|| songInfo.equals("03")) {
					return true;
				}

			}

		}

		return false;
	}

	// Showing the score panel cancels the auto-hide so it stays up. Hiding it re-arms the 10 s
	// timer and, when the menu is collapsed, gives focus back to the slide handle.
	private void toggleScore() {

		if (mRlScore.getVisibility() == View.VISIBLE) {
			mRlScore.setVisibility(View.GONE);
			mRlPanel.setVisibility(View.VISIBLE);
			if (!mIsMenuShow) {
				mFlSlide.requestFocus();
			}

			mVideoHandler.removeMessages(MSG_HIDE_PANEL);
			mVideoHandler.sendEmptyMessageDelayed(MSG_HIDE_PANEL,
					HIDE_PANEL_TIME);
		} else {
			mRlScore.setVisibility(View.VISIBLE);
			mRlPanel.setVisibility(View.VISIBLE);
			mVideoHandler.removeMessages(MSG_HIDE_PANEL);
		}
	}

	// Does nothing until a player exists. It flips between 0 and 1, relabels the button, applies
	// the volumes and persists the choice.
	private void changeChannel() {
		if (mMediaPlayer != null) {

			if (mCurrChanel == 0) {
				mCurrChanel = 1;
			} else {
				mCurrChanel = 0;
			}
			if (mCurrChanel == 0) {
				mTxtChannel.setText("原唱");
			} else {
				mTxtChannel.setText("伴唱");
			}
			setPlayerChannel();

			SharedPreferencesUtil.saveInt("current_chanel", mCurrChanel);

		}
	}

	// Hiding moves the panel down by its own height and parks the slide handle just above that
	// point. Example: panel top 600, bottom 720 and handle height 40 give a panel Y of 720 and a
	// handle Y of 680. Showing restores the saved Y (600) with the handle at 560 and re-arms the
	// hide timer.
	@SuppressLint("NewApi")
	private void toggleMenu() {

		if (mIsMenuShow) {
			mVideoHandler.removeMessages(MSG_HIDE_PANEL);

			mPanelY = mRlPanel.getY();

			mFlSlide.setY(mRlPanel.getBottom() - mFlSlide.getMeasuredHeight());
			mRlPanel.setY(mRlPanel.getBottom());
			mIvArrow.setImageResource(R.drawable.icon_arrow_up);

			if (mRlScore.getVisibility() != View.VISIBLE) {
				mFlSlide.requestFocus();
			}

			if (mIvNoScore.getVisibility() == View.VISIBLE) {
				mIvNoScore.setVisibility(View.GONE);
			}
		} else {

			mRlPanel.setY(mPanelY);
			mFlSlide.setY(mPanelY - mFlSlide.getMeasuredHeight());
			mIvArrow.setImageResource(R.drawable.icon_arrow_down);
			mVideoHandler.removeMessages(MSG_HIDE_PANEL);
			mVideoHandler.sendEmptyMessageDelayed(MSG_HIDE_PANEL,
					HIDE_PANEL_TIME);
		}
		mIsMenuShow = !mIsMenuShow;
	}

	// Advances the PlayManager queue, then plays if songs remain, otherwise closes the activity.
	// rePlay does the same but without advancing.
	private void playNext() {
		PlayManager.getInstance().playNext();
		if (PlayManager.getInstance().getSongList().size() > 0) {
			playVideo();
		} else {
			finish();
		}
	}

	private void rePlay() {
		if (PlayManager.getInstance().getSongList().size() > 0) {
			playVideo();
		} else {
			finish();
		}
	}

	private void refreshFav() {
		// Reads the song playing in PlayManager rather than mCurSong, so the heart reflects the
		// queue entry.
		SongInfo song = PlayManager.getInstance().getPlayingSong();
		if (song != null) {
			List<SongFavDBEntity> songs = DataSupport.where("code=?",
					song.code).find(SongFavDBEntity.class);
			if (songs != null && !songs.isEmpty()) {
				mBtnFav.setSelected(true);
			} else {
				mBtnFav.setSelected(false);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// Pauses playback and stops both recorders without releasing them. Release happens in
	// onDestroy.
	@Override
	protected void onStop() {
		super.onStop();

		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (mMediarecorder != null) {
				mMediarecorder.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mScoreRecorder != null) {
			mScoreRecorder.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 释放MediaRecorder
		releaseMediaRecorder();
		// 释放MediaPlayer
		releasePlayer();

		// Removing every callback also drops a pending replay and the delayed playVideo posted by
		// onCreate.
		mVideoHandler.removeCallbacksAndMessages(null);
		mScoreHandler.removeMessages(MSG_GET_SCORE);
		mScoreHandler.removeMessages(MSG_REFRESH_SCORE);
		mScoreHandler.removeMessages(MSG_GET_SCORE_AVG);
		System.out.println("ddd onDestory");
		if (mWebView != null) {
			mWebView.destroy();
		}

		if (micphone != null) {
			micphone.stop();
			micphone.release();
		}

	}

	// D-pad and digit keys are passed to the page's moveDir on key up and consumed. ENTER is held
	// back while mDisableEnterKeyEvent is set. For one device model, MENU and the volume keys are
	// remapped to enter, left and right. BACK on key up finishes the activity in both branches.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

			Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_UP");

			mWebView.loadUrl("javascript:moveDir('up')");

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

			Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_DOWN");

			mWebView.loadUrl("javascript:moveDir('down')");

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

			Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_LEFT");

			mWebView.loadUrl("javascript:moveDir('left')");
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

			Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_RIGHT");

			mWebView.loadUrl("javascript:moveDir('right')");

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER) {

			if (!mDisableEnterKeyEvent) {

				Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_CENTER");

				mWebView.loadUrl("javascript:moveDir('enter')");
			}

		} else if (keyCode == KeyEvent.KEYCODE_MOVE_END) {
			Log.v(TAG, "setOnKeyListener is : KEYCODE_MOVE_END");

			mWebView.loadUrl("javascript:moveDir('enter')");

		} else if (keyCode == KeyEvent.KEYCODE_0) {
			Log.v(TAG, "setOnKeyListener is : KEYCODE_0");

			mWebView.loadUrl("javascript:moveDir('0')");

		} else if (keyCode == KeyEvent.KEYCODE_1) {
			Log.v(TAG, "setOnKeyListener is : KEYCODE_1");

			mWebView.loadUrl("javascript:moveDir('1')");

		} else if (keyCode == KeyEvent.KEYCODE_2) {
			Log.v(TAG, "setOnKeyListener is : KEYCODE_2");

			mWebView.loadUrl("javascript:moveDir('2')");

		} else if (keyCode == KeyEvent.KEYCODE_3) {
			Log.v(TAG, "setOnKeyListener is : KEYCODE_3");

			mWebView.loadUrl("javascript:moveDir('3')");

		} else if (keyCode == KeyEvent.KEYCODE_4) {
			Log.v(TAG, "setOnKeyListener is : KEYCODE_4");

			mWebView.loadUrl("javascript:moveDir('4')");

		} else if (keyCode == KeyEvent.KEYCODE_5) {
			Log.v(TAG, "setOnKeyListener is : KEYCODE_5");

			mWebView.loadUrl("javascript:moveDir('5')");

		} else if (keyCode == KeyEvent.KEYCODE_6) {
			Log.v(TAG, "setOnKeyListener is : KEYCODE_6");

			mWebView.loadUrl("javascript:moveDir('6')");

		} else if (keyCode == KeyEvent.KEYCODE_7) {
			Log.v(TAG, "setOnKeyListener is : KEYCODE_7");

			mWebView.loadUrl("javascript:moveDir('7')");

		} else if (keyCode == KeyEvent.KEYCODE_8) {
			Log.v(TAG, "setOnKeyListener is : KEYCODE_8");

			mWebView.loadUrl("javascript:moveDir('8')");

		} else if (keyCode == KeyEvent.KEYCODE_9) {
			Log.v(TAG, "setOnKeyListener is : KEYCODE_9");

			mWebView.loadUrl("javascript:moveDir('9')");

		} else {

			if ("Che1-CL20".equals(Build.MODEL)) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					mWebView.loadUrl("javascript:moveDir('enter')");
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					mWebView.loadUrl("javascript:moveDir('left')");
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					mWebView.loadUrl("javascript:moveDir('right')");
					return true;
				}
			}

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mWebView.getVisibility() == View.VISIBLE) {

					mRlPanel.setVisibility(View.VISIBLE);
					mFlSlide.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);

					finish();

				} else {
					finish();
				}

			} else {
				return super.onKeyUp(keyCode, event);
			}

		}

		return true;
	}

	@SuppressLint("NewApi")
	private void initWebView() {

		// JavaScript is needed because remote keys drive the page through javascript:moveDir
		// calls. The transparent background leaves the video visible beneath the page.
		WebSettings webSettings = mWebView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDisplayZoomControls(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setMediaPlaybackRequiresUserGesture(false);
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

			}

		});

		initScale();

		mWebApiManager = new WebApiManager(this, mWebView);
		mWebApiManager.setInWebView(mWebView);

	}

	// Maps screen density to a default zoom: high, extra-high and TV get FAR, low gets CLOSE, and
	// medium or anything else gets MEDIUM. The final line replaces the SINGLE_COLUMN layout set in
	// initWebView.
	private void initScale() {

		WebSettings webSettings = mWebView.getSettings();

		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int mDensity = metrics.densityDpi;

		Log.d(TAG, "densityDpi = " + mDensity);

		if (mDensity == DisplayMetrics.DENSITY_HIGH) {

			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {

			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		} else if (mDensity == DisplayMetrics.DENSITY_LOW) {

			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

		} else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {

			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		} else if (mDensity == DisplayMetrics.DENSITY_TV) {

			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		} else {

			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		}

		 webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

	}

	private class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String[] urlArr;
			Log.e(TAG, "load url=" + url);
			if (!TextUtils.isEmpty(url)) {
				if (url.indexOf("internal://") == 0) {
					url = url.substring("internal://".length());
				}

				if (url.startsWith("js")) {
					url = URLDecoder.decode(url);
				}
				Log.e(TAG, "decoder url=" + url);

				urlArr = url.split("/");

				// "js/<api>/<method>/<param>" calls into the web API manager
				if (urlArr[0].equals("js")) {
					// Example: "js/video/play/a/b" splits into five parts, so urlArr[3] is rebuilt
					// as everything after "play/", giving "a/b", and optMether("video", "play",
					// "a/b") runs. With only three parts the parameter is "".
					if (urlArr.length > 4) {
						urlArr[3] = url.substring(url.indexOf(urlArr[2])
								+ urlArr[2].length() + 1);
					}

					if (urlArr.length > 3) {
						mWebApiManager
								.optMether(urlArr[1], urlArr[2], urlArr[3]);
					} else if (urlArr.length > 2) {
						mWebApiManager.optMether(urlArr[1], urlArr[2], "");
					}

					return true;

				}
			}

			updateCookies(view, url);
			view.loadUrl(url);

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgress();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e(TAG, "error failingUrl = " + failingUrl);
			closeProgress();
			// Any load error replaces the page with the bundled error page.
			view.loadUrl("file:///android_asset/error.html");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Enter forwarding is re-enabled once the next page has finished loading.
			if (mDisableEnterKeyEvent) {
				mDisableEnterKeyEvent = false;
			}

			closeProgress();

			findViewById(R.id.btn).requestFocusFromTouch();
		}

	}

	// Converts milliseconds to seconds for the time text. Example: 75500 of 215000 becomes
	// makeTimeString(75) and makeTimeString(215). The same value is checked against the 30000 ms
	// order threshold.
	private void refreshProgress(final int progress, final int max) {

		if (mProgressBar != null) {
			mProgressBar.setMax(max);
			mProgressBar.setProgress(progress);
		}

		mTxtProgress.setText(String.format("%s/%s",
				AndroidUtils.makeTimeString(progress / 1000),
				AndroidUtils.makeTimeString(max / 1000)));

		if (progress >= 30000) {
			mIsShowOrderUrl = true;
		} else {
			mIsShowOrderUrl = false;
			mIsIntoShowOrder = false;
		}

		// without an order, playback stops after 30s and the order page is shown
		if (!mIsAuth && mIsShowOrderUrl && !mIsIntoShowOrder) {
			// Once triggered, the page stays up until progress drops below 30 s, for example with
			// the next song, which clears mIsIntoShowOrder again.
			mWebView.setVisibility(View.VISIBLE);
			mRlPanel.setVisibility(View.GONE);
			mFlSlide.setVisibility(View.GONE);
			mWebView.loadUrl(mOrderUrl);
			if (mMediaPlayer != null) {
				mMediaPlayer.pause();
			}
			if (mVideoView != null) {
				mVideoView.pause();
			}
			mVideoView.setVisibility(View.GONE);
			mIsIntoShowOrder = true;
		}

	}

	// Stops the AAC recorder, ignoring the exception thrown if showEndDialog already stopped it,
	// then fills in the entity. The average is set only when samples exist (300 / 4 = 75). The row
	// is saved only if the file exists and is not empty.
	private void save() {

		try {
			mMediarecorder.stop();

		} catch (Exception e) {
			e.printStackTrace();
		}

		mMP3EntityDb.setSongID(mCurSong.songID);
		mMP3EntityDb.setSongName(mCurSong.song_name);
		mMP3EntityDb.setSinger(mCurSong.singer_name);
		mMP3EntityDb.setDataTime(mCurPosition);
		mMP3EntityDb.setFilePath(mRecoredPath);
		mMP3EntityDb.setSize(new File(mRecoredPath).length());

		if (mScoreCount > 0) {
			mMP3EntityDb.setAvScore(mScoreTotal / mScoreCount);
		}

		File file = new File(mMP3EntityDb.getFilePath());
		if (file.exists() && file.length() > 0) {
			if (mMP3EntityDb.save()) {
				Log.e(TAG, "保存成功");
			}
		} else {
			showToast("保存文件失败，请查看是否连接了麦克风或者内存是否已满");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Any key press first re-arms the 10 s auto-hide.
		mVideoHandler.removeMessages(MSG_HIDE_PANEL);
		mVideoHandler.sendEmptyMessageDelayed(MSG_HIDE_PANEL, HIDE_PANEL_TIME);

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!mIsMenuShow) {
				toggleMenu();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {

			// While the web view is visible, BACK on key down is consumed here and left to
			// onKeyUp. Otherwise overlays close one at a time: the no-score image, then the score
			// panel, then the menu. After that comes the end popup with the microphone service, or
			// a pause and finish after 500 ms without it.
			if (mWebView.getVisibility() != View.VISIBLE) {

				if (mMediaPlayer != null) {

					if (mIvNoScore.getVisibility() == View.VISIBLE) {
						mIvNoScore.setVisibility(View.GONE);
					} else if (mRlScore.getVisibility() == View.VISIBLE) {
						toggleScore();
					} else if (mIsMenuShow) {
						toggleMenu();
					} else {

						if (mHasCMCC) {
							showEndDialog();
						} else {
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {

									pauseVideo(false);
									finish();
								}
							}, 500);

						}

					}
				} else {
					// With no player yet, BACK closes the activity immediately.
					finish();
					return super.onKeyDown(keyCode, event);
				}
			}

			return true;
		} else {

			if (mRlPanel.getVisibility() == View.VISIBLE
					&& mRlScore.getVisibility() != View.VISIBLE) {
				mVideoHandler.removeMessages(MSG_HIDE_PANEL);
				mVideoHandler.sendEmptyMessageDelayed(MSG_HIDE_PANEL,
						HIDE_PANEL_TIME);
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	// Passes D-pad, ENTER and BACK to moveDir on ACTION_DOWN and consumes them. Other keys and
	// key-up events return false so default handling continues.
	private class WebViewOnKeyListener implements View.OnKeyListener {
		@Override
		public boolean onKey(View v, int keycode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				if (keycode == KeyEvent.KEYCODE_DPAD_UP) {

					Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_UP");

					mWebView.loadUrl("javascript:moveDir('up')");

					return true;

				} else if (keycode == KeyEvent.KEYCODE_DPAD_DOWN) {

					Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_DOWN");

					mWebView.loadUrl("javascript:moveDir('down')");
					return true;

				} else if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {

					Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_LEFT");

					mWebView.loadUrl("javascript:moveDir('left')");
					return true;
				} else if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {

					Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_RIGHT");

					mWebView.loadUrl("javascript:moveDir('right')");
					return true;

				} else if (keycode == KeyEvent.KEYCODE_ENTER) {

					Log.v(TAG, "setOnKeyListener is : KEYCODE_ENTER");

					mWebView.loadUrl("javascript:moveDir('enter')");
					return true;
				} else if (keycode == KeyEvent.KEYCODE_BACK) {

					Log.v(TAG, "setOnKeyListener is : KEYCODE_MOVE_BACK");

					mWebView.loadUrl("javascript:moveDir('back')");
					return true;
				}
			}

			return false;
		}
	}

	// The popup is created once and reused. Its creation replaces mWebApiManager with a manager
	// bound to the popup's web view, so CustomWebViewClient routes js URLs through that manager
	// from then on. The "video" API must be a VideoApi; it sends its close, next and replay
	// messages to mHandler.
	private void showUrlDialog(String url) {
		if (mWebPopupWindow != null && mWebPopupWindow.isShowing()) {
			mWebPopupWindow.dismiss();
		}
		if (mWebPopupWindow == null) {
			mWebPopupWindow = new WebPopupWindow(this);
			mWebApiManager = new WebApiManager(this, mWebPopupWindow
					.getWebView());
			VideoApi video = (VideoApi) mWebApiManager.getApiByName("video");
			video.setHandler(mHandler);
			video.setIsPlay(true);
			mWebPopupWindow.setWebManager(mWebApiManager);
		}
		Log.e(TAG, "------------url=" + url);
		mWebPopupWindow.showUrl(url, findViewById(R.id.root));
	}

	// Only a recorder that is a MediaRecorderEx is paused or resumed; any other instance keeps
	// recording through pauses.
	private void pauseRecord() {
		if (mMediarecorder != null && mMediarecorder instanceof MediaRecorderEx) {
			((MediaRecorderEx) mMediarecorder).pause();
		}
	}

	private void resumeRecord() {
		if (mMediarecorder != null && mMediarecorder instanceof MediaRecorderEx) {
			((MediaRecorderEx) mMediarecorder).resume();
		}
	}

	// Receives the VideoApi page messages and also runs the delayed tasks for hiding the explosion
	// and finishing after BACK.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VideoApi.CLOSE_DIALOG:
				if (mWebPopupWindow != null && mWebPopupWindow.isShowing()) {
					mWebPopupWindow.dismiss();
				}
				break;
			case VideoApi.PLAY_NEXT:
				playNext();
				break;
			case VideoApi.REPLAY:
				rePlay();
				break;
			}
		}
	};

	// Centres the explosion horizontally on p.x and places it above p.y, offset by the score
	// layout's top plus 30. Example: p = (200, 100), an 80 by 60 frame and top 500 give X 160 and
	// Y 570. It is stopped and hidden after the sum of all frame durations.
	@SuppressLint("NewApi")
	private void playBoom(Point p) {
		mIvBoom.setVisibility(View.VISIBLE);
		mIvBoom.setX(p.x - mAnimBoom.getIntrinsicWidth() / 2);
		mIvBoom.setY(p.y - mAnimBoom.getIntrinsicHeight() + mLlScore.getTop()
				+ 30);
		Log.e(TAG, "top=" + mLlScore.getTop());
		mIvBoom.setVisibility(View.VISIBLE);

		Log.e(TAG, "x=" + p.x + ",y=" + p.y + ",mIvBoom y=" + mIvBoom.getY()
				+ ",top=" + mIvBoom.getTop() + ",measure height="
				+ mAnimBoom.getIntrinsicHeight() + ",xxx="
				+ (mAnimBoom.getIntrinsicHeight() + mLlScore.getTop() + 30));

		mAnimBoom.start();
		int duration = 0;

		for (int i = 0, len = mAnimBoom.getNumberOfFrames(); i < len; i++) {
			duration += mAnimBoom.getDuration(i);
		}
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mAnimBoom.stop();
				mIvBoom.setVisibility(View.GONE);

			}
		}, duration);
	}

	// Confirmation dialog: type 1 releases the player, closes the activity and advances the queue;
	// any other choice resumes playback.
	private void showBackDialog() {
		CommonDialog dialog = new CommonDialog(this);
		dialog.setInfo("是否退出播放", "确认", "取消", new CommonDialog.OnClickListener() {

			@Override
			public void onClick(int type) {
				if (type == 1) {
					releasePlayer();
					finish();
					playNext();
				} else {
					resumeVideo();
				}
			}
		});

		dialog.show();
	}

	// Probes the current URL with a separate MediaPlayer, stores its duration when prepared and
	// then releases it. If preparation never completes, the entry stays at -2, so the progress
	// tick does not start another probe for that URL.
	private void refreshDuration() {

		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(mCurSong.fileUrl);
			mp.setScreenOnWhilePlaying(true);
			mp.prepareAsync();
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.e(TAG, "onPrepared : " + mp.getDuration());

					mUrlDuration.put(mCurSong.fileUrl, mp.getDuration());
					try {
						mp.stop();
						mp.release();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Every 500 ms it reads the VideoView position, compares it with the previous tick and stores
	// it, removing any pending copy before posting the next run.
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			int duration = mVideoView.getCurrentPosition();

			if (mVideoViewOldDuration == duration) {
				mVideoView.isPlaying();
			}

			mVideoViewOldDuration = duration;

			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, REFRESH_DURATION); // 开始Timer

		}
	};

	// Prefers the device id; otherwise uses the MAC address with colons removed. Returns null when
	// both are empty.
	private String getDeviceUserId() {

		String mac = StatisticsInfoUtils.getMacAddress(this);
		String dID = DeviceUtils.getDevideId(this);
		String serialNo = DeviceInfoUtils.getSerialNo();

		Log.e(TAG, "userid : dID = " + dID + ", serialNo = " + serialNo
				+ ", mac = " + mac);

		String userId = null;

		if (!TextUtils.isEmpty(dID)) {
			userId = dID;
		} else if (!TextUtils.isEmpty(mac)) {
			userId = mac.replaceAll(":", "");
		}

		return userId;
	}

	// Asynchronous GET with the device parameters. Only a successful reply changes state: mIsAuth
	// becomes true only when "isHasOrder" is "1". A failure leaves mIsAuth at its default true, so
	// playback is never blocked by a failed check.
	private void getIsAuthOrder() {

		String urlString = HttpContains.WEB_ROOT
				+ "/interface/alimohe/isGoOrder.jsp";

		Log.i(TAG, " urlString = " + urlString);
		RequestParams params = getRequestParams(this);
		AsyncHttpUtils.get(urlString, params,
				new JsonHttpResponseHandler(Xml.Encoding.UTF_8.toString()) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Log.i(TAG, " fail = " + errorResponse);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int code, Header[] headers,
							JSONObject jsonObject) {
						super.onSuccess(code, headers, jsonObject);
						Log.i(TAG, " success = " + jsonObject);

						mIsAuth = "1".equals(jsonObject.optString("isHasOrder"));
						mOrderUrl = jsonObject.optString("orderUrl");

						Log.i(TAG, " mIsAuth = " + mIsAuth);
						Log.i(TAG, " mOrderUrl = " + mOrderUrl);
					}
				});

	}

	private RequestParams getRequestParams(Context context) {
		RequestParams params = new RequestParams();
		params.put("userid", getDeviceUserId());
		params.put("stbType", StatisticsInfoUtils.getModel());
		params.put("city", StatisticsInfoUtils.getProvinceCode(this));
		params.put("apk_version", DeviceUtils.getVersion(OttApplication
				.getContext()));
		params.put("market", MarketConfigUtils
				.getInstance(OttApplication.getContext()).getMarket());

		params.put("ip", DeviceInfoUtils.getIPAddress(this));
		params.put("mac", DeviceInfoUtils.getMacAddress(this));
		params.put("deviceSerialNo", DeviceInfoUtils.getSerialNo());
		Log.i(TAG, "request params = " + params);
		return params;
	}

	// "webview_load_url" closes the player, and the two loading tags show or hide the progress
	// indicator. Other tags and entry types are ignored.
	@Override
	public void onEventMainThread(EventBusBaseEntry entry) {
		if (entry instanceof EventBusStringTagEntry) {
			EventBusStringTagEntry eventBusStringTagEntry = (EventBusStringTagEntry) entry;
			if ("webview_load_url"
					.equals(eventBusStringTagEntry.getTag())) {

				finish();
			} else if ("show_loadding_dialog"
					.equals(eventBusStringTagEntry.getTag())) {

				showProgress();
			} else if ("dismiss_loadding_dialog"
					.equals(eventBusStringTagEntry.getTag())) {

				closeProgress();
			}
		}
	}

	// Called from outside to stop ENTER reaching the page until the next page load finishes.
	public void setDisableEnterKeyEvent(boolean disable) {
		mDisableEnterKeyEvent = disable;
	}

}
