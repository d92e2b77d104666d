/*
 * Full-screen player that plays one video URI from the launching intent in a VideoView, while a
 * WebView overlay receives remote-control keys as calls to a page-side moveDir function. Once the
 * player is prepared, a self-reposting runnable on the handler refreshes the time labels and
 * progress bar each second until the activity is destroyed and the handler is cleared. Playback
 * completion finishes the activity, and errors lead there too because the error listener declines
 * them. Of the on-screen buttons only play/pause acts; the others just show a toast.
 */
package com.example.ottweb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.example.ottweb.R;

import java.lang.ref.WeakReference;

public class ExhibitionVideoPlayerActivity extends BaseMediaPlayerActivity implements View.OnClickListener {

	/**
	 * Intent extra key holding the video URI string that initVideoView passes to the VideoView.
	 */
	public static final String INTENT_EXTRA_VIDEO_URL = "intent_extra_video_url";
	private static final String TAG = ExhibitionVideoPlayerActivity.class.getSimpleName();

	private VideoView mVideoView = null;
	private Intent mIntent = null;
	private String mVideoUrl = null;
	private ProgressBar mProgressBar = null;
	private CustomHandler mHandler = null;
	private TextView mCurrentTimeTextView = null;
	private TextView mAllTimeTextView = null;
	/**
	 * Static so the runnable can refer to itself when removing callbacks; it holds the activity
	 * only weakly, and each onCreate replaces it.
	 */
	private static CustomRunnable mCustomRunnable = null;
	private ImageView mLastMusicImageView = null;
	private ImageView mPlayMusicImageView = null;
	private ImageView mNextMusicImageView = null;
	private ImageView mMusicListImageView = null;
	private WebView mWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exhibition_video_player);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		init();
	}

	private void init() {
		mVideoView = (VideoView) findViewById(R.id.videoView);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mCurrentTimeTextView = (TextView) findViewById(R.id.textview_current_time);
		mAllTimeTextView = (TextView) findViewById(R.id.textview_all_time);
		mWebView = (WebView) findViewById(R.id.webview);
		mLastMusicImageView = (ImageView) findViewById(R.id.imageview_last_music);
		mPlayMusicImageView = (ImageView) findViewById(R.id.imageview_play_music);
		mNextMusicImageView = (ImageView) findViewById(R.id.imageview_next_music);
		mMusicListImageView = (ImageView) findViewById(R.id.imageview_music_list);

		mLastMusicImageView.setOnClickListener(this);
		mPlayMusicImageView.setOnClickListener(this);
		mNextMusicImageView.setOnClickListener(this);
		mMusicListImageView.setOnClickListener(this);
		mPlayMusicImageView.requestFocus();

		// Both must exist before initVideoView, because the prepared listener uses them.
		mHandler = new CustomHandler(this);
		mCustomRunnable = new CustomRunnable(this);

		initWebView();
		initVideoView();
	}

	private void initVideoView() {
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Reaching the end closes the player rather than looping or resetting.
				finish();
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false falls back to VideoView's default handling, an error dialog
				// whose confirmation calls the completion listener and so finishes the activity.
				return false;
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				// Removing before posting keeps a single update loop even if onPrepared fires more
				// than once.
				mHandler.removeCallbacks(mCustomRunnable);
				mHandler.post(mCustomRunnable);
			}
		});

		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});

		mIntent = getIntent();
		// Without an intent no URI is set, so nothing is prepared and the progress loop never
		// starts.
		if (mIntent != null) {
			// 视屏播放地址(在线目录、sd卡等)
			mVideoUrl = mIntent.getStringExtra(INTENT_EXTRA_VIDEO_URL);
			mVideoView.setVideoURI(Uri.parse(mVideoUrl));
		}
	}

	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDisplayZoomControls(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setMediaPlaybackRequiresUserGesture(false);

		// Color 0 is fully transparent, letting the video show through the page overlay.
		mWebView.setBackgroundColor(0);
		mWebView.getBackground().setAlpha(2);
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		// Runs after the settings above, so its NARROW_COLUMNS replaces the SINGLE_COLUMN layout
		// set there.
		initScale();
	}

	/**
	 * 初始化手机屏幕
	 */
	private void initScale() {
		WebSettings webSettings = mWebView.getSettings();
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;// 1英寸上的点数
		Log.d(TAG, "densityDpi = " + mDensity);
		// High, extra-high and TV densities get FAR, low gets CLOSE, and medium or any other value
		// gets MEDIUM.
		if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_LOW) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == DisplayMetrics.DENSITY_TV) {// 电视
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	}

	private void updateProgress() {
		// Called from CustomRunnable about once a second; position and duration are in
		// milliseconds, and the bar's max is reset to the duration on every call.
		mCurrentTimeTextView.setText(mp3FomatTime(mVideoView.getCurrentPosition()));
		mAllTimeTextView.setText(mp3FomatTime(mVideoView.getDuration()));

		mProgressBar.setMax(mVideoView.getDuration());
		mProgressBar.setProgress(mVideoView.getCurrentPosition());
	}

	public static String mp3FomatTime(double longTime) {
		// Rounds up to whole seconds, then splits into minutes and seconds: 125400 ms gives 126 s,
		// that is 2 minutes and 6 seconds, shown as 02:06.
		int allSecond = (int) Math.ceil(longTime / 1000);
		int minutes = (int) Math.ceil(allSecond / 60);
		int second = (int) Math.ceil(allSecond % 60);
		return fomatMinute(minutes, second);
	}

	/** 字符串处理 */
	public static String fomatMinute(int minute, int second) {
		// Pads each part below 10 with a leading zero, and minutes of 100 or more print in full,
		// e.g. 5 and 7 give 05:07, 12 and 30 give 12:30.
		if (minute < 10) {
			if (second < 10) {
				return "0" + minute + ":" + "0" + second;
			} else {
				return "0" + minute + ":" + second;
			}
		} else {
			if (second < 10) {
				return minute + ":" + "0" + second;
			} else {
				return minute + ":" + second;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_last_music:
			Toast.makeText(this, "Last", Toast.LENGTH_SHORT).show();
			break;
		case R.id.imageview_play_music:
			// Toggles playback and switches the icon to the action the next press performs: play
			// while paused, pause while playing.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				mPlayMusicImageView.setImageResource(R.drawable.selector_play_music_bg);
				Toast.makeText(this, "Pause", Toast.LENGTH_SHORT).show();
			} else {
				mVideoView.start();
				mPlayMusicImageView.setImageResource(R.drawable.selector_pause_music_bg);
				Toast.makeText(this, "Play", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imageview_next_music:
			Toast.makeText(this, "Next", Toast.LENGTH_SHORT).show();
			break;
		case R.id.imageview_music_list:
			Toast.makeText(this, "Music List", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isHandle = true;

		// Each handled key becomes a moveDir call in the loaded page and returns true, consuming
		// it; only unmatched codes reach super.onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			Log.v(TAG, "OnKeyUp key code is : KEYCODE_DPAD_UP");
			mWebView.loadUrl("javascript:moveDir('up')");
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			Log.v(TAG, "OnKeyUp key code is : KEYCODE_DPAD_DOWN");
			mWebView.loadUrl("javascript:moveDir('down')");
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			Log.v(TAG, "OnKeyUp key code is : KEYCODE_DPAD_LEFT");
			mWebView.loadUrl("javascript:moveDir('left')");
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			Log.v(TAG, "OnKeyUp key code is : KEYCODE_DPAD_RIGHT");
			mWebView.loadUrl("javascript:moveDir('right')");
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			Log.v(TAG, "OnKeyUp key code is : KEYCODE_DPAD_CENTER");
			mWebView.loadUrl("javascript:moveDir('enter')");
		} else if (keyCode == KeyEvent.KEYCODE_MOVE_END) {
			Log.v(TAG, "OnKeyUp key code is : KEYCODE_MOVE_END");
			mWebView.loadUrl("javascript:moveDir('enter')");
		} else if ("Che1-CL20".equals(Build.MODEL) && keyCode == KeyEvent.KEYCODE_MENU) {
			mWebView.loadUrl("javascript:moveDir('enter')");
		} else if ("Che1-CL20".equals(Build.MODEL) && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			mWebView.loadUrl("javascript:moveDir('left')");
		} else if ("Che1-CL20".equals(Build.MODEL) && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mWebView.loadUrl("javascript:moveDir('right')");
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			mWebView.loadUrl("javascript:moveDir('back')");
		} else {
			isHandle = super.onKeyUp(keyCode, event);
		}
		return isHandle;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending CustomRunnable so the once-a-second update loop stops with the
		// activity.
		mHandler.removeCallbacksAndMessages(null);
	}

	/*****************************************************************
	 * inner class & enum
	 *****************************************************************/
	private static class CustomHandler extends Handler {
		/**
		 * Weak, so a queued message does not keep the activity alive; handleMessage adds no
		 * behaviour.
		 */
		private final WeakReference<Activity> mActivity;

		public CustomHandler(Activity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	private final static class CustomRunnable implements Runnable {
		private final WeakReference<Activity> mActivity;

		public CustomRunnable(Activity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void run() {
			// Null once the activity has been collected, which ends the loop because nothing is
			// reposted.
			ExhibitionVideoPlayerActivity activity = (ExhibitionVideoPlayerActivity) mActivity.get();
			if (activity != null) {
				activity.updateProgress();

				// Clears any queued copy first so only one delayed run is pending, then
				// reschedules itself one second later.
				activity.mHandler.removeCallbacks(mCustomRunnable);
				activity.mHandler.postDelayed(this, 1000);
			}
		}
	}
	
	/**
	 * Inner, non-static class so it can call the activity's updateCookies.
	 */
	private class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Sets the device cookies for the target URL before loading it in this same WebView;
			// returning true tells WebView the navigation was handled here.
			Log.e(TAG, "load url=" + url);
			updateCookies(view, url);
			view.loadUrl(url);
			return true;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			Log.e(TAG, "error failingUrl = " + failingUrl);
			// Any page error replaces the content with the bundled error page from the assets
			// folder.
			view.loadUrl("file:///android_asset/error.html");
		}

		// webView 加载完成
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
}
