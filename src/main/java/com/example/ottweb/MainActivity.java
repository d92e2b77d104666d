/*
 * Hosts a remote-controlled web portal in a WebView and connects it to native audio, video and
 * update handling. onCreate binds two services and optionally authenticates, then init builds the
 * start URL with device parameters and headers, wires key forwarding and the WebViewClient, and
 * registers three JavaScript bridges. Navigations shaped like js/<api>/<method>/<arg> go to
 * WebApiManager; other URLs are reloaded with the shared headers. A welcome screen stays up for at
 * least SHOW_TIME after it gains focus and until a qualifying page finishes; then startMain
 * cancels the 60-second timeout, starts any deferred preview video and checks for updates. Preview
 * videos are fetched by song code, shown in a small VideoView, counted on error and cached with a
 * database row; audio is handed over through EventBus, and full-screen video plays in a second
 * VideoView.
 */
package com.example.ottweb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.cmcc.media.Micphone;
import com.de.aligame.api.AliTvSdk;
import com.example.ottweb.activity.BaseActivity;
import com.example.ottweb.dialog.AuthenticationResultDialog;
import com.example.ottweb.dialog.VersionUpdateConfirmDialog;
import com.example.ottweb.entity.EventBusBaseEntry;
import com.example.ottweb.entity.EventBusStringTagEntry;
import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.entity.VideoDownLoadDBEntity;
import com.example.ottweb.entity.response.AuthenticationResponse;
import com.example.ottweb.entity.response.EventBusStringEntry;
import com.example.ottweb.manager.ServiceManager;
import com.example.ottweb.server.Mp3PlayerService;
import com.example.ottweb.utils.AppFileDownUtils;
import com.example.ottweb.utils.AppOperateHelper;
import com.example.ottweb.utils.ApplicationManager;
import com.example.ottweb.utils.CommUtils;
import com.example.ottweb.utils.CommonUI;
import com.example.ottweb.utils.ConfigUtils;
import com.example.ottweb.utils.DeviceInfoUtils;
import com.example.ottweb.utils.DeviceUtils;
import com.example.ottweb.utils.FileUtils;
import com.example.ottweb.utils.MarketConfigUtils;
import com.example.ottweb.utils.MusicPlayUtils;
import com.example.ottweb.utils.NetworkUtils;
import com.example.ottweb.utils.OrderHelper;
import com.example.ottweb.utils.StatisticsInfoUtils;
import com.example.ottweb.utils.StatisticsUtils;
import com.example.ottweb.utils.VideoDownloadUtils;
import com.example.ottweb.utils.http.HttpComm;
import com.example.ottweb.utils.http.HttpContains;
import com.example.ottweb.utils.http.OnHttpPostListener;
import com.example.ottweb.webapi.AliPayApi;
import com.example.ottweb.webapi.ErrorApi;
import com.example.ottweb.webapi.VideoApi;
import com.example.ottweb.webapi.WebApiManager;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 主界面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * If startMain has not removed MSG_TIMEOUT within these sixty seconds, mHandler shows a
     * timeout toast and finishes the activity.
     */
    private static final int TIMEOUT_DURATION = 60000;
    private static final int MSG_TIMEOUT = 22;
    /**
     * Minimum time in milliseconds that the welcome screen stays up, measured from mShowTime. It
     * is also the length of the welcome slide-and-fade animation.
     */
    private static final int SHOW_TIME = 3000;
    /**
     * Shown while audio or full-screen video prepares. It is hidden when preparation finishes, on
     * a video error, on Back, and when the page destroys a player.
     */
    private  View mLoadingView = null;// 蓝光进度图
    /**
     * Failure count per small-video URL. The small VideoView's error listener raises it, and
     * playSmallVideo reads it before replaying; every WebView navigation empties it.
     */
    private Map<String, Integer> mErrorUrl = new HashMap<String, Integer>();
    /**
     * Maps a song code to the play URL last resolved for it. It is used when skipping past codes
     * whose URL has failed too often.
     */
    private Map<String, String> mSmallVideoUrl = new HashMap<String, String>();
    /**
     * Name from the last song-detail response, sent along when the main page's click asks to play
     * the current preview.
     */
    private String mSmallVideoTitle = null;

    /**
     * Entities whose preview download is in progress, keyed by song code. mVideoDownHandler finds
     * them by the downloaded file's base name and records the local path.
     */
    private Map<String,VideoDownLoadDBEntity> mVideoDownloadMap = new HashMap<String, VideoDownLoadDBEntity>();

    private VideoView mVideoViewFullScreen = null;// 全屏播放video控件
    private String mMainParamsJson = null;// js中传过来的参数Json
    /**
     * The VideoCache directory under the external cache dir. It ends with a separator so file
     * names can be appended directly.
     */
    private String mVideoCacheFilePath = null;// 小视频缓存路径
    private String mMarket = null;
    private boolean mDisableEnterKeyEvent = false;// 禁用enter键控制(播放音频时点击enter键会多次触发接口导致无法结束播放)
    /**
     * Set only by the on_prepared_finish event. Until then the audio bridge reports duration and
     * position as 0.
     */
    private boolean mMediaPlayerPreparedFinish = false;// MediaPlayer finish 标志(webView中js方法和activity中方法会有交错问题)
    private ImageView mIvFactoryLogo = null;// 厂商logo(左上角)
    private ImageView mIvFactoryMainLogo = null;// 厂商logo(右上角main界面)
    // 小视频编码集合
    private List<String> mCodeList;
    /**
     * Raw message object of the last song-detail response. It is also parsed into the entity that
     * is saved once its download completes.
     */
    private String messageJson = null;
    private boolean mIsShowWelcome = true;// 是否需要显示欢迎界面标志
    private ProgressBar mPb;// 加载进度条
    /**
     * Set when the welcome animation starts. The timers in onPageFinished compare against it so
     * the welcome stays visible for SHOW_TIME.
     */
    private long mShowTime;// 记录显示开机界面时间
    private WebView mWebView;// WebView
    private boolean mVideoPlayError = false;// 视频播放错误

    private String mMusicUrl = null;
    private ImageView mIvLogo;// 标准版logo
    private ImageView mIvWelcome;// 开机界面图标
    private RelativeLayout mRlWelcome;// 开机界面布局
    private TextView mTxtVersion;
    private int mPlayIndex = 0;
    private List<String> mPlayUrlList = new ArrayList<String>();
    private String playUrl = null;
    /**
     * Index into mCodeList of the current preview. It may run past the end of the list;
     * playSmallVideo wraps it by the list size.
     */
    private int mPlaySmallIndex = 0;

    // 默认的http head参数
    private Map<String, String> mHeaderMap = null;
    /**
     * Text field handed to mWebManager. The layout listener in init hides it after three
     * consecutive layout passes in which it is visible.
     */
    private EditText mEt;

    private ImageView mIvBG;// 小视频蒙板

    private VideoView mVideoSmall;

    /**
     * Order flag set by the page through setIsHasOrder and returned to it as isHasOrder in
     * getMainParams.
     */
    private int mIsAliAuth = 0;

    /**
     * Counts finished portal pages. At 0, Back exits the process; after the first portal page,
     * later portal finishes start the main screen. A third-party launch sets it to 10.
     */
    private int mFirctCount = 0;

    private String mVideoUrl = null;// 全屏播放视频Url

    /**
     * Set when the main-page click queues the preview as a song, so that onResume restarts the
     * preview on return.
     */
    private boolean mIsMainPlay = false;

    /**
     * True from onPause or onStop until onResume. While it is set, playSmallVideo defers instead
     * of playing.
     */
    private boolean mIsActivityPause = false;
    /**
     * Records that a preview play request was deferred; startMain or onResume replays it later.
     */
    private boolean mIsWaitPlaySmallVideo = false;
    private boolean mHasUpdate = false;

    private String feedbackUrl = null;
    private int mObserverProcessPid = -1;

    /**
     * Authentication result parsed in onCreate. getAuthenticationParams reads it while init builds
     * the start URL.
     */
    private AuthenticationResponse mAuthenticationResponse = null;


    /**
     * Posted six seconds after each onResume when the upgrade service is enabled. It runs on the
     * main thread because mHandler was created there, and it shows the confirm dialog when an
     * update exists. removeCallbacks drops any further queued copies.
     */
    private Runnable mCheckUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mHasUpdate = AppOperateHelper.getInstance().appUpdateCheck();
                if (mHasUpdate) {
                    showVersionUpdateDialog();
                }
                mHandler.removeCallbacks(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private ProgressDialog m_dialogProgress;
    private AlertDialog updateDialog;
    private AppFileDownUtils downUtils;
    private AuthenticationResultDialog mAuthenticationDialog = null;
    private int mEtVisibleCount = 0;
    /**
     * Main-thread handler for the start-up timeout, the delayed welcome runnables and the update
     * runnable.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMEOUT) {
                showToast("请求超时，请重试");
                finish();
            }
        }
    };
    
    /**
     * Receives preview layout requests from VideoApi as a JSON string. The string holds width,
     * height, top and left in 1280-wide page pixels, plus a list of song codes. The handler
     * rebuilds mCodeList, deletes cached files for codes no longer listed, and sizes and places
     * the small VideoView through px2dip. It starts playback only when width is at least 30.
     */
    private Handler mVideoHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		if(msg.obj != null) {
    			try {
    				JSONObject json = new JSONObject(String.valueOf(msg.obj));
    				int width = json.optInt("width");
    				int height = json.optInt("height");
    				int top = json.optInt("top");
    				int left = json.optInt("left");
                    JSONArray  array = json.optJSONArray("list");
                    mCodeList = new ArrayList<String>();

                    if (null != array) {
                        for (int i = 0; i < array.length() ; i++) {
                            String code = array.optString(i);
                            mCodeList.add(code);
                            List<VideoDownLoadDBEntity> downloadDBData = DataSupport.where("code=?",code).find(VideoDownLoadDBEntity.class);
                            if (downloadDBData == null || downloadDBData.isEmpty()) {
                            }
                        }
                    }

                    // Must run after mCodeList is rebuilt, because it keeps only files named after
                    // the listed codes.
                    deleteDoNotUseVideoCacheFile();
                    // The extra 6 and 10 pixels are added before scaling, so the view is slightly
                    // larger than the requested box.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    		px2dip(width + 6), px2dip(height + 10));
                    lp.leftMargin = px2dip(left);
                    lp.topMargin = px2dip(top);
    				mVideoSmall.setLayoutParams(lp);
    				if(width >= 30) {
                        playSmallVideo();
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
    	}

        //删除无用的缓存文件
        private void deleteDoNotUseVideoCacheFile() {
            // Keeps a file only when its name without the last extension equals a listed code. For
            // example, with the list [A12], A12.mp4 stays and B7.mp4 is deleted. A missing
            // directory lists as null, and nothing happens.
            File videoCacheDir = new File(mVideoCacheFilePath);
            File[] files = videoCacheDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    boolean isExists = false;
                    String fileName = file.getName();
                    for (String code : mCodeList) {
                        if (code.equals(fileName.subSequence(0,fileName.lastIndexOf(".")))) {
                            isExists = true;
                            break;
                        }
                    }
                    if (!isExists) {
                        file.delete();
                    }
                }
            }
        }
    };

    static {
        // Loaded in the static initializer so the native init method is available before onCreate
        // calls it.
        Log.d(TAG, "load lib --> UnInstalledObserver");
        System.loadLibrary("UnInstalledObserver");
    }

    /**
     * 
     * @title appOperate
     * @description 应用操作(更新,检测等...)
     */
    private void appOperate() {
        // Runs AppOperateHelper.appOperate off the main thread, with Looper.prepare giving the
        // worker a message queue. On the UI thread, a non-empty JSON result is reduced to its
        // description field and shown as a toast, then an update statistics report is sent. A JSON
        // parse error skips both the toast and the report.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                final String result = AppOperateHelper.getInstance().appOperate();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String resultString = result;
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject rootJson = new JSONObject(result);
                                resultString = rootJson.getString("description");
                            }

                            Toast.makeText(MainActivity.this, "版本更新结果:" + resultString,
                                    Toast.LENGTH_LONG).show();

                            StatisticsUtils.sendFirstUseStatisticsInfo(MainActivity.this, StatisticsUtils.AppType.UPDATE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content; otherwise the
        // framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Binds the order and auto-update services. Their connections come from the helper
        // singletons and are unbound in onDestroy.
        bindService();
        feedbackUrl = StatisticsUtils.getUninstallFeedbackUrl(this);
        // Below API 17 the native init gets no user serial. From API 17 on it receives the serial
        // from getUserSerial, which may be null if reflection fails.
        if (Build.VERSION.SDK_INT < 17) {
            mObserverProcessPid = init(feedbackUrl, null);
        } else {
            mObserverProcessPid = init(feedbackUrl, getUserSerial());
        }

        //是否需要鉴权
        if (ConfigUtils.getInstance(this).getEnabledAuthentication()) {
           String authenticationResult = OrderHelper.getInstance().authentication();//鉴权
           // JSON.parseObject maps the raw result onto AuthenticationResponse fields such as
           // RESULT, CLIENTID and USERTOKEN.
           mAuthenticationResponse = JSON.parseObject(authenticationResult,AuthenticationResponse.class);
        }

        // Builds the views and loads the first page. When authentication is enabled and no usable
        // parameters come back, init returns early.
        init();

        // 如果超过60秒都没有打开页面，就提示超时，退出程序
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DURATION);
        Log.e(TAG, "apk version=" + DeviceUtils.getVersion(this) + ",model=" + Build.MODEL);
        Log.e(TAG, "mac=" + StatisticsInfoUtils.getMacAddress(this));

        // Looks up a service registered under the name Micphone. A non-null result sets the shared
        // HttpContains.mHasMic flag; null clears it.
        Micphone micphone = (Micphone) getSystemService("Micphone");
        if (null != micphone) {
            HttpContains.mHasMic = true;
        } else {
            HttpContains.mHasMic = false;
        }
    }

    /**
     * Builds the JSON the page reads through WebViewParams.getParameter. It holds the user id
     * (device id or colon-free MAC), model, province code, app version, a fixed appName, market,
     * IP, MAC, serial number, and the isHasOrder flag the page last set.
     */
    private String getMainParams() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userid", getDeviceUserId());
        jsonObject.addProperty("stbType", StatisticsInfoUtils.getModel());
        jsonObject.addProperty("city", StatisticsInfoUtils.getProvinceCode(this));
        jsonObject.addProperty("apk_version", DeviceUtils.getVersion(OttApplication
                .getContext()));
        jsonObject.addProperty("appName", "kalaok");
        jsonObject.addProperty("market", MarketConfigUtils.getInstance(OttApplication.getContext())
                .getMarket());
        jsonObject.addProperty("ip", DeviceInfoUtils.getIPAddress(this));
        jsonObject.addProperty("mac", DeviceInfoUtils.getMacAddress(this));
        jsonObject.addProperty("deviceSerialNo", DeviceInfoUtils.getSerialNo());
        jsonObject.addProperty("isHasOrder", mIsAliAuth);
        return jsonObject.toString();
    }

    
    private void bindService() {
        //绑定订购
        bindService(new Intent("com.ott.plugin.service.IMyService"),
        		OrderHelper.getInstance().getServiceConnection(), Context.BIND_AUTO_CREATE);
        //绑定自动更新
        bindService(new Intent("com.ihome.android.market2.aidl.AppOperateAidl"),
                AppOperateHelper.getInstance().getServiceConnection(), Context.BIND_AUTO_CREATE);
    }

    /**
     * 
     * @title showVersionUpdateDialog
     * @description 显示版本更新dialog
     */
    private void showVersionUpdateDialog() {
        // appOperate runs only when the user confirms. Cancelling does nothing, so the dialog can
        // appear again at the next onResume check.
        VersionUpdateConfirmDialog dialog = new VersionUpdateConfirmDialog(this,
                new VersionUpdateConfirmDialog.ConfirmListener() {
                    @Override
                    public void versionUpdate() {
                        appOperate();
                    }

                    @Override
                    public void cancleUpdate() {

                    }
                });

        dialog.show();
    }

    /**
     * 获取一个请求的Request
     * 
     * @param context
     * @return
     */
    private RequestParams getRequestParams(Context context) {

        // Carries the same device fields as getMainParams, as RequestParams, but without appName
        // and isHasOrder.
        RequestParams params = new RequestParams();

        params.put("userid", getDeviceUserId());
        params.put("stbType", StatisticsInfoUtils.getModel());
        params.put("city", StatisticsInfoUtils.getProvinceCode(this));
        params.put("apk_version", DeviceUtils.getVersion(OttApplication
                .getContext()));
        params.put("market", MarketConfigUtils.getInstance(
                OttApplication.getContext()).getMarket());
        params.put("ip", DeviceInfoUtils.getIPAddress(this));
        params.put("mac", DeviceInfoUtils.getMacAddress(this));
        params.put("deviceSerialNo", DeviceInfoUtils.getSerialNo());
        Log.i(TAG, " Main params = " + params);
        return params;

    }

    @SuppressLint({ "JavascriptInterface", "NewApi" })
    private void init() {
        mPb = (ProgressBar) findViewById(R.id.pb);

        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        mIvFactoryLogo = (ImageView) findViewById(R.id.imageview_dangbei_factory_logo);
        mIvFactoryMainLogo = (ImageView) findViewById(R.id.imageview_dangbei_factory_main_logo);
        mIvWelcome = (ImageView) findViewById(R.id.iv_welcome);
        mRlWelcome = (RelativeLayout) findViewById(R.id.rl_welcome);
        mTxtVersion = (TextView) findViewById(R.id.txt_version);
        mEt = (EditText) findViewById(R.id.et);

        mIvBG = (ImageView) findViewById(R.id.iv_bg);
        mVideoSmall = (VideoView) findViewById(R.id.videoView);

        mLoadingView = findViewById(R.id.loading_layout);

        // JavaScript and media-autoplay settings are applied here and again in initScale. Media
        // playback is allowed without a user gesture, so the page can start audio and video
        // itself.
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.setBackgroundColor(0xff000000);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Must be set before any preview request, because mVideoHandler and downLoadVideoFile
        // append file names to this path.
        mVideoCacheFilePath = getExternalCacheDir() + File.separator + "VideoCache" + File.separator;
        updateFactoryLogoByConfig();

        if(Build.VERSION.SDK_INT >= 17) {
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // One device model, matched by its exact name, renders the WebView with a software layer.
        if("BesTV_R1229".equals(Build.MODEL)) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Same user id rule as getDeviceUserId: the device id when present, otherwise the MAC with
        // colons removed, otherwise null. String.format then writes null as the text null.
        String userId = null;
        String mac = StatisticsInfoUtils.getMacAddress(this);
        String dID = DeviceUtils.getDevideId(this);
        String serialNo = DeviceInfoUtils.getSerialNo();
        Log.e(TAG, "userid : dID = " + dID + ", serialNo = " + serialNo + ", mac = " + mac);
        if (!TextUtils.isEmpty(dID)) {
            userId = dID;
        } else if (!TextUtils.isEmpty(mac)) {
            userId = mac.replaceAll(":", "");
        }

        // With base B, user id U, model M and province P, the start URL becomes
        // B/index.jsp?userid=U&stbType=M&city=P. It gains &sourcethird=... when the activity is
        // launched with a param extra.
        mMusicUrl = ConfigUtils.getInstance(this).getMainMusicUrl() + "/index.jsp?userid=%s";
        mMusicUrl = String.format(mMusicUrl, userId);

        mMusicUrl = mMusicUrl + "&" + "stbType" + "=" + StatisticsInfoUtils.getModel();
        mMusicUrl = mMusicUrl + "&" + "city" + "=" + StatisticsInfoUtils.getProvinceCode(this);
        System.out.println("ddd mMusicUrl = " + mMusicUrl + ", model = " + StatisticsInfoUtils.getModel());
        // 第三方
        Intent data = getIntent();
        // A non-empty param extra marks a third-party launch. onPageFinished then leaves the
        // welcome screen on the first finished page instead of waiting for a portal page.
        if (data != null) {
            String params = data.getStringExtra("param");
            if (!TextUtils.isEmpty(params)) {
                mMusicUrl += "&sourcethird=" + params;
                mIsOtherEnter = true;
            }
        }


        //开启认证后,才需要回调认证结果
        if (ConfigUtils.getInstance(this).getEnabledAuthentication()) {
            EventBusUtil.postFinishActivity();
        }

        // Stored so that shouldOverrideUrlLoading sends the same apk_version, market and city
        // headers on every later navigation.
        mHeaderMap = getHeaderMap();

        //开启认证后，加上认证参数
       if (ConfigUtils.getInstance(this).getEnabledAuthentication()) {
           // An empty string means there was no response or the result failed, in which case the
           // result dialog is showing. init then returns here, so the key listener, clients,
           // JavaScript bridges, mWebManager and version text below are not set up.
           String  authenticationParams = getAuthenticationParams();
           if (TextUtils.isEmpty(authenticationParams)) {
               return;
           }

           Log.e(TAG, "load url =" + mMusicUrl + authenticationParams);
           // The authentication parameters each start with &, so they extend the existing query
           // string.
           mWebView.loadUrl(mMusicUrl+authenticationParams, mHeaderMap);
       } else {
           Log.e(TAG, "load url =" + mMusicUrl );
           mWebView.loadUrl(mMusicUrl, mHeaderMap);
       }


        // Forwards key-down events while the WebView has focus; onKeyUp covers the key-up events
        // that reach the activity.
        mWebView.setOnKeyListener(new WebViewOnKeyListener());

        mWebView.setWebViewClient(new MyWebViewClient());
        // Page script sees these bridges as window.MediaPlayer, window.VideoPlayer and
        // window.WebViewParams. From API 17 on, only @JavascriptInterface methods are callable.
        mWebView.addJavascriptInterface(new MediaPlayerToJs(), "MediaPlayer");
        mWebView.addJavascriptInterface(new VideoPlayerToJs(), "VideoPlayer");
        mWebView.addJavascriptInterface(new WebViewParameterToJs(), "WebViewParams");// 传递参数

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        mScreenWidth = display.getWidth();

        initScale();

        // mWebManager dispatches js/ navigations. VideoApi receives mVideoHandler so that its
        // layout messages reach the small video view.
        mWebManager = new WebApiManager(this, mWebView);
        mWebManager.setInWebView(mWebView);
        mWebManager.setEditText(mEt);
        VideoApi video = (VideoApi) mWebManager.getApiByName("video");
        video.setHandler(mVideoHandler);

        // The btn view takes focus here, and again after page loads, preview starts and when the
        // text field is hidden.
        findViewById(R.id.btn).requestFocusFromTouch();

        View root = findViewById(R.id.root);
        // Counts consecutive layout passes with mEt visible. On the third pass (count above 2) it
        // hides mEt and returns focus to btn; any pass with mEt hidden resets the count to 0.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (mEt.getVisibility() == View.VISIBLE) {
                            mEtVisibleCount++;
                        } else {
                            mEtVisibleCount = 0;
                        }

                        if (mEtVisibleCount > 2) {
                            mEt.setVisibility(View.GONE);
                            findViewById(R.id.btn).requestFocusFromTouch();
                        }
                    }
                });



        mTxtVersion.setText("版本号：" + DeviceUtils.getVersion(this));
    }

    /**
     * 配置厂商logo
     */
    private void updateFactoryLogoByConfig() {
        // Shows the top-left factory logo for the two markets checked here, each with its own
        // drawable, matching case-insensitively. All other markets hide the logo.
        mMarket = MarketConfigUtils.getInstance(this).getMarket();
        if (MarketConfigUtils.Markets.DANGBEI.toString().equalsIgnoreCase(mMarket)
           || MarketConfigUtils.Markets.XIAOMITV.toString().equalsIgnoreCase(mMarket)) {
            mIvFactoryLogo.setVisibility(View.VISIBLE);
            if (MarketConfigUtils.Markets.DANGBEI.toString().equalsIgnoreCase(mMarket)) {
                mIvFactoryLogo.setImageResource(R.drawable.dangbei_factory_logo);
            } else if (MarketConfigUtils.Markets.XIAOMITV.toString().equalsIgnoreCase(mMarket)) {
                mIvFactoryLogo.setImageResource(R.drawable.xiaomi_factory_logo);
            }

        } else {
            mIvFactoryLogo.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    private void initVideoView() {
        // Created lazily by VideoPlayerToJs.init. Completion calls the page's
        // clientVideoPlayerCompletion. An error only hides the loading view and returns false, so
        // VideoView then applies its own error handling.
        mVideoViewFullScreen = (VideoView) findViewById(R.id.videoViewFullScreen);
        mVideoViewFullScreen.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mWebView.loadUrl("javascript:clientVideoPlayerCompletion()");
            }
        });
        mVideoViewFullScreen.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                closeLoadingProgress();
                return false;
            }
        });
    }

    /**
     * Both helpers check the current visibility first, so repeated calls leave the view unchanged.
     */
    private void closeLoadingProgress() {
        if(mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private void showLoadingProgress() {
        if(mLoadingView.getVisibility() == View.GONE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }
    
    private WebApiManager mWebManager;

    /**
     * Here city comes from ConfigUtils, while the start URL and params take it from
     * StatisticsInfoUtils.
     */
    private Map<String, String> getHeaderMap() {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("apk_version", DeviceUtils.getVersion(OttApplication
                .getContext()));
        headerMap.put("market", MarketConfigUtils.getInstance(
                OttApplication.getContext()).getMarket());
        headerMap.put("city", String.valueOf(ConfigUtils.getInstance(OttApplication.getContext()).getProvinceCode()));
        Log.e(TAG, "load url header =" + headerMap);
        return headerMap;
    }


    /**
     * 拼接认证参数，认证失败时弹出认证结果对话框
     */
    private String getAuthenticationParams() {
        // With RESULT 0 the string looks like
        // &result=0&clientid=C&account=A&usertoken=T&productlist=L&area=R, with values appended
        // unencoded. Any other result shows AuthenticationResultDialog, whose button cancels it
        // and exits the application, and returns an empty string. A null response also returns
        // empty, without a dialog.
        StringBuilder authenticationParams = new StringBuilder();

        if (null == mAuthenticationResponse) {
            return authenticationParams.toString();
        }


        if (null != mAuthenticationResponse && "0".equals(mAuthenticationResponse.getRESULT()) ) {
            authenticationParams.append("&result=" + mAuthenticationResponse.getRESULT());
            authenticationParams.append("&clientid=" + mAuthenticationResponse.getCLIENTID());
            authenticationParams.append("&account=" + mAuthenticationResponse.getACCOUNT());
            authenticationParams.append("&usertoken=" + mAuthenticationResponse.getUSERTOKEN());
            authenticationParams.append("&productlist=" + mAuthenticationResponse.getPRODUCTLIST());
            authenticationParams.append("&area=" + mAuthenticationResponse.getAREA());
        } else {
           mAuthenticationDialog = new AuthenticationResultDialog(this,mAuthenticationResponse, new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   mAuthenticationDialog.cancel();
                  ApplicationManager.getInstance().exitApplication(MainActivity.this);
               }
           });
            mAuthenticationDialog.show();
        }

        return authenticationParams.toString();
    }
    @SuppressLint("NewApi")
    private void initScale() {
        // 处理分辨连接问题
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        Log.d("maomao", "densityDpi = " + mDensity);
        if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if(mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if(mDensity == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if(mDensity == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if(mDensity == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bool = true;
        if (keyCode ==  KeyEvent.KEYCODE_DPAD_UP) {
        	Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_UP");
            mWebView.loadUrl("javascript:moveDir('up')");
        } else if (keyCode ==  KeyEvent.KEYCODE_DPAD_DOWN) {
        	Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_DOWN");
        	mWebView.loadUrl("javascript:moveDir('down')");
        } else if (keyCode ==  KeyEvent.KEYCODE_DPAD_LEFT) {
        	Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_LEFT");
        	mWebView.loadUrl("javascript:moveDir('left')");
        } else if (keyCode ==  KeyEvent.KEYCODE_DPAD_RIGHT) {
        	Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_RIGHT");
        	mWebView.loadUrl("javascript:moveDir('right')");
        } else if (keyCode ==  KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (!mDisableEnterKeyEvent) {
                Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_CENTER");
                mWebView.loadUrl("javascript:moveDir('enter')");
            }
        } else if (keyCode ==  KeyEvent.KEYCODE_MOVE_END) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_MOVE_END");
            mWebView.loadUrl("javascript:moveDir('enter')");
        } else if (keyCode ==  KeyEvent.KEYCODE_0) {
        	Log.v(TAG, "setOnKeyListener is : KEYCODE_0");
        	mWebView.loadUrl("javascript:moveDir('0')");
        } else if (keyCode ==  KeyEvent.KEYCODE_1) {
        	Log.v(TAG, "setOnKeyListener is : KEYCODE_1");
        	mWebView.loadUrl("javascript:moveDir('1')");
        } else if (keyCode ==  KeyEvent.KEYCODE_2) {
        	Log.v(TAG, "setOnKeyListener is : KEYCODE_2");
        	mWebView.loadUrl("javascript:moveDir('2')");
        } else if (keyCode ==  KeyEvent.KEYCODE_3) {
        	Log.v(TAG, "setOnKeyListener is : KEYCODE_3");
        	mWebView.loadUrl("javascript:moveDir('3')");
        } else if (keyCode ==  KeyEvent.KEYCODE_4) {
        	Log.v(TAG, "setOnKeyListener is : KEYCODE_4");
        	mWebView.loadUrl("javascript:moveDir('4')");
        } else if (keyCode ==  KeyEvent.KEYCODE_5) {
        	Log.v(TAG, "setOnKeyListener is : KEYCODE_5");
        	mWebView.loadUrl("javascript:moveDir('5')");
        } else if (keyCode ==  KeyEvent.KEYCODE_6) {
        	Log.v(TAG, "setOnKeyListener is : KEYCODE_6");
        	mWebView.loadUrl("javascript:moveDir('6')");
        } else if (keyCode ==  KeyEvent.KEYCODE_7) {
        	Log.v(TAG, "setOnKeyListener is : KEYCODE_7");
        	mWebView.loadUrl("javascript:moveDir('7')");
        } else if (keyCode ==  KeyEvent.KEYCODE_8) {
        	Log.v(TAG, "setOnKeyListener is : KEYCODE_8");
        	mWebView.loadUrl("javascript:moveDir('8')");
        } else if (keyCode ==  KeyEvent.KEYCODE_9) {
        	Log.v(TAG, "setOnKeyListener is : KEYCODE_9");
        	mWebView.loadUrl("javascript:moveDir('9')");
        } else if ("Che1-CL20".equals(Build.MODEL)
        		&& keyCode == KeyEvent.KEYCODE_MENU) {// 该机型没有遥控器方向键，用menu和音量键替代
        	mWebView.loadUrl("javascript:moveDir('enter')");
        } else if ("Che1-CL20".equals(Build.MODEL)
        		&& keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 该机型没有遥控器方向键，用menu和音量键替代
        	mWebView.loadUrl("javascript:moveDir('left')");
        } else if ("Che1-CL20".equals(Build.MODEL)
        		&& keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {// 该机型没有遥控器方向键，用menu和音量键替代
        	// 充值测试
        	mWebView.loadUrl("javascript:moveDir('right')");
        	AliPayApi aliPayApi = new AliPayApi();
			aliPayApi.pay("");
        } else if (keyCode ==  KeyEvent.KEYCODE_BACK) {// back
        	// If mFirctCount is still 0, no portal page has finished, so Back ends the process.
        	// Otherwise it hides the preview mask and lets the page handle back.
        	closeLoadingProgress();
        	if(mFirctCount == 0) {
        		System.exit(0);
        	} else {
        		Log.v(TAG, "setOnKeyListener is : KEYCODE_MOVE_BACK");
            	if (mIvBG.getVisibility() == View.VISIBLE) {
    				mIvBG.setVisibility(View.GONE);
    			}
            	mWebView.loadUrl("javascript:moveDir('back')");
        	}
        } else {
            bool = super.onKeyUp(keyCode, event);
        }

        return bool;
    }

    /**
     * Leaves the welcome screen. The layout is hidden before playSmallVideo runs, because
     * playSmallVideo defers while the welcome is visible. Clearing mIsShowWelcome makes later page
     * starts show progress. The in-app version check runs only when the upgrade service is
     * disabled; otherwise mCheckUpdateRunnable polls that service.
     */
    private void startMain() {
        mRlWelcome.setVisibility(View.GONE);
        mHandler.removeMessages(MSG_TIMEOUT);
        mIsShowWelcome = false;

        if(mIsWaitPlaySmallVideo) {
        	playSmallVideo();
        	mIsWaitPlaySmallVideo = false;
        }

        if (!ConfigUtils.getInstance(this).getEnabledUpgrade()) {
            checkVersion();
        }

        updateFactoryMainLogoByConfig();

    }

    /**
     * 显示厂商logo 右上角
     */
    private void updateFactoryMainLogoByConfig() {
        // The top-right logo appears for only one of the two markets that get the top-left logo.
        if (MarketConfigUtils.Markets.XIAOMITV.toString().equalsIgnoreCase(mMarket)) {
            mIvFactoryMainLogo.setVisibility(View.VISIBLE);
        } else {
            mIvFactoryMainLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // When focus arrives while the welcome is visible, records mShowTime and starts a slide by
        // the image's measured width combined with a fade-in. Both last SHOW_TIME and keep their
        // end state. Each focus gain during the welcome restarts the timing.
        if(hasFocus) {
        	if(mRlWelcome != null && mRlWelcome.getVisibility() == View.VISIBLE) {
        		mIsShowWelcome = true;
        		mShowTime = System.currentTimeMillis();
        		AnimationSet set = new AnimationSet(true);
        		TranslateAnimation trans = new TranslateAnimation(0, mIvWelcome.getMeasuredWidth(), 0, 0);
        		trans.setDuration(SHOW_TIME);
        		trans.setFillAfter(true);

        		AlphaAnimation alpha = new AlphaAnimation(0, 1);
        		alpha.setDuration(SHOW_TIME);
        		alpha.setFillAfter(true);

        		set.addAnimation(trans);
        		set.addAnimation(alpha);
        		set.setFillAfter(true);
        		mIvWelcome.startAnimation(set);
        	}
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null) {
            if(mWebView.canGoBack()) {
                Log.e(TAG, "goBack");


                mWebView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfiguration");
    }

    private int mScreenWidth;

    /**
     * 按1280宽度基准将 px 换算为当前屏幕尺寸
     *
     * @param pxValue
     * @return
     */
    public int px2dip(float pxValue) {
        // Scales a length given for a 1280-pixel-wide page to this screen: divide by density, then
        // multiply by widthPixels/1280 and densityDpi/160. For example, 640 on a 1920-wide screen
        // at density 2.0 (320 dpi) gives 640/2*1.5*2 = 960. Since densityDpi/160 normally equals
        // density, the result is pxValue*widthPixels/1280.
        DisplayMetrics m = getResources().getDisplayMetrics();
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale * m.widthPixels / 1280.0F * m.densityDpi / 160.0F);

    }

    /**
     * Plays the preview for the current code in mCodeList. If the database row's file exists, it
     * plays from the local cache; otherwise it fetches the song detail, streams the URL and
     * downloads a copy. It defers and sets mIsWaitPlaySmallVideo when the view is missing, the
     * activity is paused, or the welcome is visible.
     */
    private void playSmallVideo() {
        if (mVideoSmall == null || mIsActivityPause || mRlWelcome.getVisibility() == View.VISIBLE) {
            Log.e(TAG, "no play small");
            mIsWaitPlaySmallVideo = true;
            return;
        }
        Log.e(TAG, "playSmall");
        if (mCodeList.isEmpty()) {
            return;
        }
        // Wraps the index; for example, index 5 with 3 codes becomes 2. This lets playSmallNext
        // simply increment.
        mPlaySmallIndex = mPlaySmallIndex % mCodeList.size();
        mVideoSmall.setVisibility(View.VISIBLE);
        final String videoCode = mCodeList.get(mPlaySmallIndex);
        List<VideoDownLoadDBEntity> downloadDBData = null;
        try{
            //先查询视频是否已经缓存过
            downloadDBData = DataSupport.where("code=?", videoCode).find(VideoDownLoadDBEntity.class);
            Log.e(TAG, " find VideoDownLoadDBEntity is : " + downloadDBData);
        }catch (Exception e){
            Log.e( TAG , "find VideoDownLoadDBEntity exception : " + e.getMessage());
            e.printStackTrace();
        }

        File file = null;
        if (downloadDBData != null && !downloadDBData.isEmpty()){
            String fileLocalPath = downloadDBData.get(0).getFileLocalPath();
            if (!TextUtils.isEmpty(fileLocalPath)){
                file = new File(fileLocalPath);
                if (file.exists()){
                    Log.e(TAG, "缓存文件存在");
                }

            }
        }
        //根据videoCode查询数据库中是否有内容 并判断文件是否存在
        if (downloadDBData != null && !downloadDBData.isEmpty() && file != null && file.exists()){
            //视频已经缓存，从本地取直接播放
            Log.e(TAG, "视频已经缓存，从本地取直接播放");
            // Cached path. It plays the stored file directly and keeps whatever error listener an
            // earlier streamed play installed.
            String fileLocalPath = downloadDBData.get(0).getFileLocalPath();

            Log.e( TAG , "play small url = " + downloadDBData.get(0).getPlayUrl());
            Log.e( TAG , "play local path = " + fileLocalPath);
            mVideoSmall.setVideoPath(fileLocalPath);
            mVideoSmall.start();
            findViewById(R.id.btn).requestFocusFromTouch();
        }else{
            Log.e(TAG, "视频未缓存");
            //根据videoCode调用http请求获取data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("songCode", videoCode));
            // Uncached path. The response is JSON with success and a message string, which itself
            // holds JSON with playUrl and name.
            new HttpComm().postHttp(279, HttpContains.GET_SONG_DETAIL, null, nameValuePairs, new OnHttpPostListener() {
                @Override
                public void onHttpRespondContent(int what, int code, String content) {
                    try {
                        JSONObject o = new JSONObject(content);
                        boolean isSuccess = o.optBoolean("success");
                        if (isSuccess) {
                            messageJson = o.optString("message");
                            JSONObject songO = new JSONObject(messageJson);
                            playUrl = songO.optString("playUrl");
                            mSmallVideoTitle = songO.optString("name");
                            if (!TextUtils.isEmpty(playUrl) && playUrl.indexOf("rtsp:") != 0) {
                                if (playUrl.indexOf("http://") != 0) {
                                    playUrl = "http://mv.example/mv/" + songO.optString("playUrl");
                                }
                            } else {
                                playUrl = "";
                            }

                            // Skip rule for a URL that has failed more than 5 times. It moves to
                            // the first later code whose remembered URL is unknown (fetched at
                            // once) or has failed at most 5 times; reaching the last code stops
                            // without playing. Example: codes [a,b,c] at index 0, a failed 6
                            // times, b unknown: the index becomes 1 and b is fetched.
                            if (mErrorUrl.containsKey(playUrl) && mErrorUrl.get(playUrl) > 5) {
                                String codeUrl;
                                do {
                                    if (mPlaySmallIndex + 1 >= mCodeList.size()) {
                                        return;
                                    }

                                    mPlaySmallIndex++;
                                    String c = mCodeList.get(mPlaySmallIndex);
                                    codeUrl = mSmallVideoUrl.get(c);
                                    if (TextUtils.isEmpty(codeUrl)) {
                                        playSmallVideo();
                                        return;
                                    }
                                } while (mErrorUrl.containsKey(codeUrl) && mErrorUrl.get(codeUrl) > 5);
                                playSmallVideo();
                                return;
                            }


                            // Plays only if the preview view is still visible, since a navigation
                            // may have hidden it while the request was pending.
                            if (mVideoSmall != null && mVideoSmall.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(playUrl)) {
                                mCurPlayUrl = playUrl;
                                mSmallVideoUrl.put(videoCode, playUrl);
                                // Each error adds one to the URL's count. Up to 3 failures replay
                                // the same code; the 4th failure moves on to the next code.
                                mVideoSmall.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        Log.e(TAG, "small error,what=" + what + ",extra=" + extra);
                                        if (!TextUtils.isEmpty(mCurPlayUrl)) {
                                            if (mErrorUrl.containsKey(mCurPlayUrl)) {
                                                mErrorUrl.put(mCurPlayUrl, mErrorUrl.get(mCurPlayUrl) + 1);
                                            } else {
                                                mErrorUrl.put(mCurPlayUrl, 1);
                                            }
                                        }

                                        if (mErrorUrl.get(mCurPlayUrl) > 3) {
                                            playSmallNext();
                                        } else {
                                            playSmallVideo();
                                        }
                                        return true;
                                    }
                                });
                                Log.e(TAG, "play small url=" + playUrl);
                                mVideoSmall.setVideoURI(Uri.parse(playUrl));
                                mVideoSmall.start();
                                findViewById(R.id.btn).requestFocusFromTouch();
                                // The entity stays in mVideoDownloadMap until the download
                                // finishes, then is saved with its local path so the next play
                                // uses the cache.
                                VideoDownLoadDBEntity videoDownLoadDBEntity = JSON.parseObject(messageJson, VideoDownLoadDBEntity.class);
                                videoDownLoadDBEntity.setPlayUrl(playUrl);
                                mVideoDownloadMap.put(videoCode,videoDownLoadDBEntity);
                                downLoadVideoFile(messageJson, playUrl);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onException(int what, Exception e) {
                    e.printStackTrace();
                }
            });
        }

        // Set on every call, cached or not. Completion advances to the next code, and the index
        // wraps at the end of the list.
        mVideoSmall.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playSmallNext();
            }
        });
    }

    /**
     * 下载视频缓存
     *@param messageJson
     *@param playUrl
     */
    private void downLoadVideoFile(String messageJson, String playUrl) {
        // The file name is the URL's last path segment, and mVideoDownHandler later treats its
        // base name as the song code. The download starts only with at least 100 MB free on
        // external storage; for example, 104,857,599 bytes divides down to 99 and is skipped.
        Log.e(TAG, " playUrl = " + playUrl);
        String fileName = playUrl.substring(playUrl.lastIndexOf(File.separator)+1);
        VideoDownloadUtils videoDownloadUtils = new VideoDownloadUtils(this,mVideoDownHandler,playUrl,mVideoCacheFilePath + fileName);
        // 外部存储可用空间不低于100M时才缓存
        if (FileUtils.getAvailableExternalMemorySize()/1024/1024 >= 100){
            videoDownloadUtils.start();
        }
        Log.e(TAG, "开始缓存小视频文件");
    }

    /**
     * Increments without a bound; playSmallVideo wraps the index to the list size.
     */
    private void playSmallNext() {
        mPlaySmallIndex++;
        playSmallVideo();
    }

    private void printLog(String log) {
        Toast.makeText(this, log, Toast.LENGTH_SHORT).show();
    }

    /**
     * Routes navigations, shows progress while pages load, switches to the bundled error page on
     * load errors, and in onPageFinished decides when the welcome screen gives way to the main
     * screen.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e(TAG, "load url=" + url);
            boolean bool = false;
            if (mVideoSmall != null && mVideoSmall.getVisibility() == View.VISIBLE) {
                mVideoSmall.setVisibility(View.GONE);
                if (mVideoSmall.isPlaying()) {
                    mVideoSmall.pause();
                    mVideoSmall.stopPlayback();
                }
            }
            mErrorUrl.clear();
            if (!url.contains("media_player.jsp")) {

                if (!TextUtils.isEmpty(url)) {
                    if(url.indexOf("internal://") == 0) {
                        url = url.substring("internal://".length());
                    }
                    if(url.startsWith("js")) {
                        url = URLDecoder.decode(url);
                    }
                    Log.e(TAG, "decoder url=" + url);
                    String[] urlArr = url.split("/");
                    if(urlArr[0].equals("js")) {
                        if(urlArr.length>4) {
                        	// With more than four segments, the argument is everything after the
                        	// method name, so slashes inside it survive. For example,
                        	// js/video/addSong/a/b gives the argument a/b.
                        	urlArr[3] = url.substring(url.indexOf(urlArr[2])+urlArr[2].length()+1);
                        }
                        // js/main/click queues the current preview as a song through
                        // VideoApi.addSong with isPlay true, and sets mIsMainPlay so the preview
                        // restarts on resume. It is consumed even when no code is available.
                        if("main".equals(urlArr[1]) && "click".equals(urlArr[2])) {// 主界面点击播放小视频
                        	if(mCodeList != null && mCodeList.size() > mPlaySmallIndex) {
                        		String code = mCodeList.get(mPlaySmallIndex);
                        		VideoApi api = (VideoApi) mWebManager.getApiByName("video");
                        		Log.e(TAG, "mSmallVideoTitle = " + mSmallVideoTitle);
                        		api.addSong("{'isPlay':'true', 'code':" + code + ", 'name':" + mSmallVideoTitle + "}");
                        		mIsMainPlay = true;
                        	}
                        	return true;
                        }

                        // Three segments call the method with an empty argument. A bare js/<api>
                        // calls nothing but is still consumed.
                        if(urlArr.length>3) {
                            mWebManager.optMether(urlArr[1], urlArr[2], urlArr[3]);
                        } else if(urlArr.length>2) {
                            mWebManager.optMether(urlArr[1], urlArr[2], "");
                        }
                        bool = true;
                        return bool;
                    }
                }

                updateCookies(view, url);
                view.loadUrl(url, mHeaderMap);
                bool = true;
            }
            return bool;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start checks the network. The progress indicator is skipped while the
            // welcome screen is up.
            super.onPageStarted(view, url, favicon);
            NetworkUtils.checkNetwork(MainActivity.this);
            if(!mIsShowWelcome) {
            	showProgress();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(TAG, "error");

            // Registers an ErrorApi holding the failing URL with mWebManager, then shows the
            // bundled error page.
            closeProgress();
            ErrorApi error = new ErrorApi(view, failingUrl);
            mWebManager.addApi(error);
            view.loadUrl("file:///android_asset/error.html");
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);

            // Any finished page re-enables the Enter key that setDisableEnterKeyEvent may have
            // turned off.
            if (mDisableEnterKeyEvent) {
                mDisableEnterKeyEvent = false;
            }
            closeProgress();
            // Third-party launch: one second after any page finishes, starts the main screen if
            // SHOW_TIME has passed since mShowTime, or after the remainder. For example, 1800 ms
            // elapsed schedules startMain 1200 ms later. mFirctCount becomes 10, so Back no longer
            // exits.
            if (mIsOtherEnter) {
            	mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long time = System.currentTimeMillis() - mShowTime;
                        if (time > SHOW_TIME) {
                            startMain();
                            mIsOtherEnter = false;
                            mFirctCount = 10;
                        } else {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startMain();
                                    mIsOtherEnter = false;
                                    mFirctCount = 10;
                                }
                            }, SHOW_TIME - time);
                        }
                    }
                }, 1000);
            } else if (url.contains("portal")) {
                // The first portal finish only counts (mFirctCount goes from 0 to 1). Each later
                // portal finish starts the main screen after the same one-second delay and
                // SHOW_TIME minimum.
                if (mFirctCount > 0) {
                    Log.e(TAG, "count="+mFirctCount);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            long time = System.currentTimeMillis() - mShowTime;
                            if (time > SHOW_TIME) {
                                Log.e(TAG, "count enter");
                                startMain();
                            } else {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e(TAG, "delayed");
                                        startMain();
                                    }
                                }, SHOW_TIME - time);
                            }
                        }
                    }, 1000);
                } else {
                    mFirctCount++;
                    Log.e(TAG, "count++,count="+mFirctCount);
                }
            }

            findViewById(R.id.btn).requestFocusFromTouch();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With the upgrade service enabled, polling runs on every resume; the in-app check in
        // startMain runs only when it is disabled.
        if(ConfigUtils.getInstance(this).getEnabledUpgrade()) {
            mHandler.postDelayed(mCheckUpdateRunnable, 6 * 1000);
        }

        // Returning with media_player.jsp on top steps back off that page.
        if (mWebView != null && !TextUtils.isEmpty(mWebView.getUrl()) && mWebView.getUrl().contains("media_player.jsp")) {
            mWebView.goBack();
        }

        // Restarts the preview immediately after a click-to-play. If a request was deferred while
        // paused, it plays one second later. Both flags are cleared either way.
        if (mIsMainPlay) {
            playSmallVideo();// 播放小视频
        }
        mIsMainPlay = false;
        mIsActivityPause = false;
        if (mIsWaitPlaySmallVideo ) {
        	mHandler.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			playSmallVideo();// 播放小视频
        		}
        	}, 1000);
        }
        mIsWaitPlaySmallVideo = false;
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "stop");
        // Set in both onStop and onPause, so any preview request made while in the background is
        // deferred.
        mIsActivityPause = true;
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "pause");
        mIsActivityPause = true;
        super.onPause();
    }

    /**
     * True from a launch with a param extra until the main screen starts; it switches
     * onPageFinished to the third-party path.
     */
    private boolean mIsOtherEnter = false;

    /**
     * 版本号对比的方法。
     * 
     * @param version1
     * @param version2
     * @return 0,version1=version2;positive integer,version1>version2;negative
     *         integer,version1<version2。
     */
    public static int compareVersion(String version1, String version2) {
        // Compares dot-separated parts from left to right; a longer part counts as larger before
        // characters are compared, so 1.10 > 1.9 (10 vs 9 differ in length by 1). If all shared
        // parts match, the version with more parts wins: 1.2 vs 1.2.1 gives 2 - 3 = -1. Only the
        // sign of the result matters.
        String[] versionArray1 = version1.split("\\.");// 注意此处为正则匹配，不能用".";
        String[] versionArray2 = version2.split("\\.");
        int idx = 0;
        int minLength = Math.min(versionArray1.length, versionArray2.length);// 取最小长度值
        int diff = 0;
        while (idx < minLength
                && (diff = versionArray1[idx].length()
                        - versionArray2[idx].length()) == 0// 先比较长度
                && (diff = versionArray1[idx].compareTo(versionArray2[idx])) == 0) {// 再比较字符
            ++idx;
        }
        diff = (diff != 0) ? diff : versionArray1.length - versionArray2.length;// 如果已经分出大小，则直接返回，如果未分出大小，则再比较位数，有子版本的为大；
        return diff;
    }

    /**
     * 检查版本的是否需要更新
     */
    private void checkVersion() {
        // Fetches version and downloadURL from the server. A server version greater than the
        // installed one shows the download dialog; parse errors are logged and ignored.
        new HttpComm().getHttp(3333, HttpContains.GET_VERSION, null, "", new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {

                Log.e(TAG, "sss=" + content);
                try {
                    JSONObject json = new JSONObject(content);
                    String version = json.optString("version");
                    String downloadUrl = json.optString("downloadURL");

                    if (compareVersion(version, DeviceUtils.getVersion(MainActivity.this)) > 0) {
                        //有新版本
                        showUpdateDialog(version, downloadUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onException(int what, Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 
     * @title showUpdateDialog
     * @description 显示更新提示框
     */
    private void showUpdateDialog(String version, final String downUrl) {
        // Kept in updateDialog so that dialogDismiss can close it. It is not shown once the
        // activity is finishing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        updateDialog = builder.setTitle("有新版本更新：V" + version)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateVersion(downUrl);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogDismiss();
                    }
                }).create();
        if (!isFinishing()) {
            updateDialog.show();
        }
    }

    private void dialogDismiss() {
        if (isFinishing() || updateDialog == null || !updateDialog.isShowing()) {
            return;
        }
        updateDialog.dismiss();
    }

    /**
     * 
     * @title updateVersion
     * @description 更新apk应用
     * @param downUrl (downUrl是新应用下载地址)
     */
    private void updateVersion(String downUrl) {
        // 检测数据有效性，不能为空
        if (TextUtils.isEmpty(downUrl) || downUrl.equals("null")) {
            return;
        }

        // Requires 30 MB (31,457,280 bytes) of free internal storage. Below that it shows a
        // message and does not download.
        if (CommUtils.getAvailableInternalMemorySize() < 30 * 1024 * 1024) {// 30M
            CommonUI.showMessage(this, "您的内部存储空间小于30M，请及时清理！");
            return;
        }

        dialogDismiss();
        showDownProgress();

        // 下载地址带有apk名字(downApkName)，直接使用，否则自己定义一个
        Uri downUri = Uri.parse(downUrl);
        // The APK name comes from the last URL path segment: no segment gives ottweb.apk, .../app
        // gives app.apk, and .../app.apk stays as is.
        String downApkName = downUri.getLastPathSegment();
        if (TextUtils.isEmpty(downApkName)) {
            downApkName = "ottweb.apk";
        } else if (!downApkName.endsWith(".apk")) {
            downApkName += ".apk";
        }

        // 应用文件下载,并启动安装
        downUtils = new AppFileDownUtils(this, mDownHandler, downUrl, downApkName);
        // Progress and completion arrive on mDownHandler.
        downUtils.start();

        StatisticsUtils.sendFirstUseStatisticsInfo(this, StatisticsUtils.AppType.UPDATE);
    }

    /**
     * 
     * @title showDownProgress
     * @description 显示应用附件下载Progress
     */
    public void showDownProgress() {

        // A non-cancelable 0–100 bar. onProgressChange updates it, and hideProgress dismisses it
        // and clears the field.
        m_dialogProgress = new ProgressDialog(MainActivity.this);
        m_dialogProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_dialogProgress.setTitle("更新版本");
        m_dialogProgress.setMessage("正在为您更新,请稍后...");
        m_dialogProgress.setMax(100);
        m_dialogProgress.setProgress(0);
        m_dialogProgress.setIndeterminate(false);
        m_dialogProgress.setCancelable(false);
        if (!isFinishing())
            m_dialogProgress.show();
    }

    /**
     * 关闭 进度条
     */
    public void hideProgress() {
        if (m_dialogProgress != null) {
            m_dialogProgress.dismiss();
            // 将进度条置空
            m_dialogProgress = null;
        }
    }

    /**
     * 监听下载进度
     */
    public void onProgressChange(int position) {
        // Ignores updates when no dialog is showing, for example after hideProgress.
        if (m_dialogProgress == null || !m_dialogProgress.isShowing()) {
            return;
        }
        m_dialogProgress.setMax(100);
        m_dialogProgress.setProgress(position);
    }

    /**
     * 应用附件下载Handler
     */
    Handler mDownHandler = new Handler() {
        // For progress, arg1 is a percentage, and 0 is ignored. On finish, obj names the file,
        // which is resolved in the app's private files directory via getFileStreamPath. If the
        // file exists, the package installer opens with the APK MIME type in a new task; otherwise
        // a failure message is shown. Errors only close the dialog.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FileUtils.MSG_PROGRESS: {
                    if (msg.arg1 != 0) {
                        onProgressChange(msg.arg1);
                    }
                    break;
                }
                case FileUtils.MSG_FINISH: {
                    String filePath = msg.obj.toString();

                    if (filePath == null || "".equals(filePath) ) {
                        hideProgress();
                        CommonUI.showMessage(MainActivity.this, "更新失败,请退出重试...");
                    } else {
                        File saveFilePath = getFileStreamPath(filePath);
                        Log.v("Storage", saveFilePath.getAbsolutePath());
                        if (!saveFilePath.exists()) {
                            hideProgress();
                            CommonUI.showMessage(MainActivity.this, "更新失败,请退出重试...");
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(saveFilePath), "application/vnd.android.package-archive");
                            startActivity(intent);
                            hideProgress();
                        }
                    }

                    break;
                }
                case FileUtils.MSG_ERROR: {
                    hideProgress();
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * 小视频下载handler
     */
    Handler mVideoDownHandler = new Handler() {
        // On finish, derives the song code from the file name minus its extension. If
        // mVideoDownloadMap has an entity for that code, it stores the local path and saves the
        // row, so later playSmallVideo calls play from the cache. Progress messages are ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FileUtils.MSG_PROGRESS: {
                    if (msg.arg1 != 0) {
                    }
                    break;
                }
                case FileUtils.MSG_FINISH: {
                    String filePath = msg.obj.toString();
                    Log.e(TAG ,"download success -----> filePath = " + filePath);

                    String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                    final String videoCode = fileName.substring(0,fileName.lastIndexOf("."));

                    VideoDownLoadDBEntity videoDownLoadDBEntity = mVideoDownloadMap.get(videoCode);
                    Log.e(TAG, " videoDownLoadDBEntity begin : " + videoDownLoadDBEntity);
                    if (videoDownLoadDBEntity != null) {
                        videoDownLoadDBEntity.setFileLocalPath(filePath);
                        Log.e(TAG, " videoDownLoadDBEntity end : " + videoDownLoadDBEntity);
                        Log.e(TAG, "save db : " + videoDownLoadDBEntity.save());
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    @Override
    protected void onDestroy() {
        // Releases the SDK and the WebView, unbinds both services bound in onCreate, then ends the
        // process.
        super.onDestroy();
        Log.d("OrderHelper", "unbindService");
        AliTvSdk.destroy();
        mWebView.destroy();
        unbindService( OrderHelper.getInstance().getServiceConnection()  );
        unbindService(AppOperateHelper.getInstance().getServiceConnection());
        System.exit(0);
    }

    /**
     * Implemented in the library loaded by the static block. It takes the feedback URL and an
     * optional user serial, and returns an int that is kept in mObserverProcessPid.
     */
    private native int init(String spec, String userSerial);

    /**
     * js 交互类
     *
     */
    public class MediaPlayerToJs {

        /**
         * Audio bridge exposed as window.MediaPlayer. init resets the prepared flag and starts
         * Mp3PlayerService if it is not running. On the UI thread it shows the loading view, hides
         * or pauses full-screen video and restores the opaque background. View work goes through
         * runOnUiThread because bridge methods are called on a WebView background thread.
         */
        @JavascriptInterface
        public void init(String url) {
            Log.e( TAG , "Client play url : " + url);

            System.out.println("Client play url : " + url);
            if(mMediaPlayerPreparedFinish) {
                mMediaPlayerPreparedFinish = false;
            }

            if(!ServiceManager.isServiceRunning(MainActivity.this, Mp3PlayerService.class.getName()))  {
                Intent intentService = new Intent(MainActivity.this, Mp3PlayerService.class);
                startService(intentService);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingProgress();

                    if (mVideoViewFullScreen != null) {

                        if (mVideoViewFullScreen.getVisibility() == View.VISIBLE) {
                            mVideoViewFullScreen.setVisibility(View.GONE);
                        }

                        if (mVideoViewFullScreen.isPlaying()) {
                            mVideoViewFullScreen.pause();
                        }
                    }

                    mWebView.setBackgroundColor(0xff000000);
                    mWebView.getBackground().setAlpha(254);
                }
            });
            // Playback is triggered by this event; the later on_prepared_finish event sets
            // mMediaPlayerPreparedFinish.
            EventBusUtil.postPlayMusic(url);
        }

        @JavascriptInterface
        public void play() {
            Log.e(TAG, "Client play music");
            if(!MusicPlayUtils.getInstance().getMediaPlayer().isPlaying()) {
            	MusicPlayUtils.getInstance().getMediaPlayer().start(); 
            }
        }

        /**
         * Returns whole seconds rounded up, as text. For example, 61,500 ms gives 61.5, which ceil
         * turns into 62.0, returned as "62.0". It stays "0" until on_prepared_finish arrives, and
         * any error also yields "0".
         */
        @JavascriptInterface
        public String getDuration() {
            String result = "0";
            try {
                if (mMediaPlayerPreparedFinish) {
                    result = String.valueOf(Math.ceil(MusicPlayUtils.getInstance().getMediaPlayer().getDuration() / 1000.0));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            return result;
        }

        @JavascriptInterface
        public String getCurrentPosition() {
            String result = "0";
            try {
                if (mMediaPlayerPreparedFinish) {
                    result = String.valueOf(Math.ceil(MusicPlayUtils.getInstance().getMediaPlayer().getCurrentPosition() / 1000.0));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            return result;
        }

        @JavascriptInterface
        public void pause() {
            Log.e(TAG,"Client pause music");
            if (MusicPlayUtils.getInstance().getMediaPlayer().isPlaying()) {
                MusicPlayUtils.getInstance().getMediaPlayer().pause();
            }
        }

        @JavascriptInterface
        public void stop() {
            Log.e(TAG, "Client stop music");
            if(MusicPlayUtils.getInstance().getMediaPlayer().isPlaying()) {
                MusicPlayUtils.getInstance().getMediaPlayer().stop();
            }
        }

        @JavascriptInterface
        public void destory() {
            Log.e(TAG, "Client media destory");
            closeLoadingProgress();
            if(mMediaPlayerPreparedFinish) {
                mMediaPlayerPreparedFinish = false;
            }

            // Stops playback if it is running. If the isPlaying check throws
            // IllegalStateException, it calls stop once more outside the try.
            try {
                if(MusicPlayUtils.getInstance().getMediaPlayer().isPlaying()) {
                    MusicPlayUtils.getInstance().getMediaPlayer().stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                MusicPlayUtils.getInstance().getMediaPlayer().stop();
                Log.e(TAG,"destory IllegalStateException: end stop");

            }
        }
    }

    /**
     * 视频播放js调用类
     *
     */
    public class VideoPlayerToJs {

        /**
         * Stops music first, then reads url, width, height, left and top from the JSON. On the UI
         * thread it creates the video view on first use, shows loading and sets the URI. It sizes
         * the view with px2dip only when both width and height are non-zero; once prepared,
         * playback starts and loading is hidden.
         */
        @JavascriptInterface
        public void init(String json) {
            Log.e(TAG, "Client play video json : " + json);
            if(mMediaPlayerPreparedFinish) {
                mMediaPlayerPreparedFinish = false;
            }

            try {
                Log.e(TAG, "Client stop music");
                // 退到首页再进入全屏的时候，如果音乐正在播放，会导致全屏视频异常问题
                try {
                    if (MusicPlayUtils.getInstance().getMediaPlayer() != null && MusicPlayUtils.getInstance().getMediaPlayer().isPlaying()) {
                        MusicPlayUtils.getInstance().getMediaPlayer().stop();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    MusicPlayUtils.getInstance().getMediaPlayer().stop();
                    Log.e(TAG, "init IllegalStateException: end stop");

                }
                JSONObject jsonObject = new JSONObject(json);

                // Stored in fields so that the UI-thread runnable reads the values parsed here.
                mVideoUrl = jsonObject.optString("url");
                mVideoViewWidth = jsonObject.optInt("width");
                mVideoViewHeight = jsonObject.optInt("height");
                mVideoViewLeft = jsonObject.optInt("left");
                mVideoViewTop = jsonObject.optInt("top");

                Log.e(TAG, "video view width = " + mVideoViewWidth + ", height = " + mVideoViewHeight + ", left = " + mVideoViewLeft + ", top = " + mVideoViewTop);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mVideoViewFullScreen == null) {
                            initVideoView();
                        }
                        showLoadingProgress();
                        mVideoViewFullScreen.setVideoURI(Uri.parse(mVideoUrl));
                        if(mVideoViewFullScreen.getVisibility() == View.GONE) {
                            mVideoViewFullScreen.setVisibility(View.VISIBLE);
                        }
                        // The nearly transparent WebView background lets the VideoView beneath
                        // show through; destory restores opaque black.
                        mWebView.setBackgroundColor(0);
                        mWebView.getBackground().setAlpha(2);

                        if(mVideoViewWidth != 0 && mVideoViewHeight != 0) {
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                    px2dip(mVideoViewWidth + 6), px2dip(mVideoViewHeight + 10));
                            lp.leftMargin = px2dip(mVideoViewLeft);
                            lp.topMargin = px2dip(mVideoViewTop);
                            mVideoViewFullScreen.setLayoutParams(lp);
                        }
                        mVideoViewFullScreen.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                                    @Override
                                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                                    }
                                });
                                closeLoadingProgress();
                            }
                        });
                    }
                });

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @JavascriptInterface
        public void play() {
            Log.e(TAG, "Client video play");
            if(mVideoViewFullScreen != null && !mVideoViewFullScreen.isPlaying()) {
                mVideoViewFullScreen.start();
            }
        }

        /**
         * Same seconds rule as the audio bridge; for example, 90,001 ms gives "91.0". Returns "0"
         * when the view is missing or reports no duration.
         */
        @JavascriptInterface
        public String getDuration() {
            String result = "0";
            if(mVideoViewFullScreen != null && mVideoViewFullScreen.getDuration() > 0) {
                result = String.valueOf(Math.ceil(mVideoViewFullScreen.getDuration() / 1000.0));
            }
            return result;
        }

        @JavascriptInterface
        public String getCurrentPosition() {
            String result = "0";
            if(mVideoViewFullScreen != null && mVideoViewFullScreen.getCurrentPosition() > 0) {
                result = String.valueOf(Math.ceil(mVideoViewFullScreen.getCurrentPosition() / 1000.0));
            }
            return result;
        }

        @JavascriptInterface
        public void pause() {
            Log.e(TAG,"Client video pause");
            if(mVideoViewFullScreen != null && mVideoViewFullScreen.isPlaying()) {
                mVideoViewFullScreen.pause();
            }
        }

        @JavascriptInterface
        public void stop() {
            Log.e(TAG, "Client video stop");
            if(mVideoViewFullScreen != null && mVideoViewFullScreen.isPlaying()) {
                mVideoViewFullScreen.stopPlayback();
            }
        }

        /**
         * Pauses rather than stops, so the URI stays set. The view is hidden and the opaque
         * background restored on the UI thread only if the view was visible.
         */
        @JavascriptInterface
        public void destory() {
            Log.e(TAG, "Client video destory");
            closeLoadingProgress();
            if(mMediaPlayerPreparedFinish) {
                mMediaPlayerPreparedFinish = false;
            }

            if(mVideoViewFullScreen != null && mVideoViewFullScreen.isPlaying()) {
                mVideoViewFullScreen.pause();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVideoViewFullScreen != null && mVideoViewFullScreen.getVisibility() == View.VISIBLE) {
                        mVideoViewFullScreen.setVisibility(View.GONE);
                        mWebView.setBackgroundColor(0xff000000);
                        mWebView.getBackground().setAlpha(254);
                    }
                }
            });
        }
    }

    /**
     * 向js提供主界面参数
     */
    public class WebViewParameterToJs {
        /**
         * Copied from mMainParamsJson when the bridge object is created; getParameter does not
         * update this field.
         */
        public String webViewParamsJson = mMainParamsJson;

        /**
         * Logs the previous value, then rebuilds the params with getMainParams on every call, so
         * the result reflects the latest isHasOrder.
         */
        @JavascriptInterface
        public String getParameter() {
            Log.e(TAG, "webview params to js : " + mMainParamsJson);
            mMainParamsJson = getMainParams();
            return mMainParamsJson;
        }

        /**
         * Expects an integer string such as 0 or 1, which getMainParams later reports as
         * isHasOrder.
         */
        @JavascriptInterface
        public void setIsHasOrder(String isHasOrder) {
            mIsAliAuth = Integer.parseInt(isHasOrder);
        }
    }

    class MyWebChromeClient extends WebChromeClient {

    }

    // 小视频全路屏相关
    int mVideoViewWidth = 0;
    /**
     * Video box from VideoPlayerToJs.init, in 1280-wide page pixels, converted to screen pixels by
     * px2dip.
     */
    int mVideoViewHeight = 0;
    int mVideoViewLeft = 0;
    int mVideoViewTop = 0;

    // 小视频地址
    private String mCurPlayUrl;
    VideoDownloadUtils mVideoDownloadUtil = null;



    /**
     * Handles key-down events on the WebView: arrows, Enter and Back become moveDir calls and are
     * consumed. Other keys and all key-up events return false, so they continue to the WebView and
     * the activity. Unlike onKeyUp, Enter here ignores mDisableEnterKeyEvent.
     */
    private class WebViewOnKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keycode, KeyEvent event) {
            boolean bool = true;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keycode == KeyEvent.KEYCODE_DPAD_UP) {
                    Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_UP");
                    mWebView.loadUrl("javascript:moveDir('up')");
                } else if (keycode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_DOWN");
                    mWebView.loadUrl("javascript:moveDir('down')");
                } else if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_LEFT");
                    mWebView.loadUrl("javascript:moveDir('left')");
                } else if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_RIGHT");
                    mWebView.loadUrl("javascript:moveDir('right')");
                } else if (keycode == KeyEvent.KEYCODE_ENTER) {
                    Log.v(TAG, "setOnKeyListener is : KEYCODE_ENTER");
                    mWebView.loadUrl("javascript:moveDir('enter')");
                } else if (keycode == KeyEvent.KEYCODE_BACK) {// back
                    Log.v(TAG, "setOnKeyListener is : KEYCODE_MOVE_BACK");
                    mWebView.loadUrl("javascript:moveDir('back')");
                } else {
                    bool = false;
                }
            } else {
                bool = false;
            }

            return bool;
        }
    }

    /**
     * onPageFinished turns this back off when the next page finishes loading.
     */
    public void setDisableEnterKeyEvent(boolean disableEnterKeyEvent) {
        this.mDisableEnterKeyEvent = disableEnterKeyEvent;
    }
    
	/**
	 * 针对不同的Android版本来获取 USER_SERIAL 即android.os.Process.myUserHandle() 的值
	 * 
	 * @return
	 */
	private String getUserSerial() {
		// Uses reflection to call Process.myUserHandle and UserManager.getSerialNumberForUser. The
		// static method is invoked with the class as receiver, which reflection ignores for static
		// methods. Returns the serial as text, or null when the service or a method is missing or
		// the call fails.
		Object userManager = getSystemService(USER_SERVICE);
		if (userManager == null) {
			Log.e(TAG, "userManager not exsit !!!");
			return null;
		}

		try {

			// 获取方法myUserHandle
			Method myUserHandleMethod = android.os.Process.class
					.getMethod("myUserHandle", new Class[0]);
			Object myUserHandle = myUserHandleMethod.invoke(
					android.os.Process.class, new Object[0]);

			// 获取 getSerialNumberForUser
			Method getSerialNumberForUser = userManager.getClass().getMethod(
					"getSerialNumberForUser",
					new Class[] { myUserHandle.getClass() });

			long userSerial = (Long) getSerialNumberForUser.invoke(userManager,
					new Object[] { myUserHandle });
			return String.valueOf(userSerial);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "Ott Exception ----------> ", e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Ott Exception ----------> ", e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Ott Exception ----------> ", e);
		} catch (InvocationTargetException e) {
			Log.e(TAG, "Ott Exception ----------> ", e);
		}

		return null;
	}

    /**
     * Same rule as init: the device id, otherwise the MAC with colons removed, otherwise null.
     */
    private String getDeviceUserId() {
        String userId = null;
        String mac = StatisticsInfoUtils.getMacAddress(this);
        String dID = DeviceUtils.getDevideId(this);
        String serialNo = DeviceInfoUtils.getSerialNo();
        Log.e(TAG, "userid : dID = " + dID + ", serialNo = " + serialNo + ", mac = " + mac);
        if (!TextUtils.isEmpty(dID)) {
            userId = dID;
        } else if (!TextUtils.isEmpty(mac)) {
            userId = mac.replaceAll(":", "");
        }

        return userId;
    }

    @Override
    public void onEventMainThread(EventBusBaseEntry entry) {
        if (entry instanceof EventBusStringTagEntry) {
            EventBusStringTagEntry eventBusStringTagEntry = (EventBusStringTagEntry) entry;
            if ("on_prepared_finish".equals(eventBusStringTagEntry.getTag())) {
                mMediaPlayerPreparedFinish = true;
                closeLoadingProgress();
            } else if ("play_completion".equals(eventBusStringTagEntry.getTag())) {
                mWebView.loadUrl("javascript:mediaPlayCompletion()");
            } else if ("show_loadding_dialog".equals(eventBusStringTagEntry.getTag())) {
                showProgress();
            } else if ("dismiss_loadding_dialog".equals(eventBusStringTagEntry.getTag())) {
                closeProgress();
            } else if ("webview_load_url".equals(eventBusStringTagEntry.getTag())) {
                mWebView.loadUrl(eventBusStringTagEntry.getContent());
            }
        } else if (entry instanceof EventBusStringEntry) {
            EventBusStringEntry eventBusStringEntry = (EventBusStringEntry) entry;
            Toast.makeText(this,eventBusStringEntry.getContent(),Toast.LENGTH_LONG).show();
        }
    }

}
