/*
 * Passes page requests named "AliPay" to the AliTvSdk payment SDK, covering both a one-time
 * payment (pay) and a renewal (repay). Each request parses its JSON into an entry, shows a loading
 * dialog and blocks the Enter key on the host activity. If the SDK is not initialized yet,
 * initTvSDK runs first and its finish callback continues the flow. checkAuthAndPay then either
 * pays at once or starts a login, in which case onAuthSucess carries out the stored payment. The
 * isPay and isRePay flags choose which entry the shared paths use, and this object receives the
 * IPayListener outcome callbacks itself.
 */
package com.example.ottweb.webapi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.de.aligame.api.AliTvSdk;
import com.de.aligame.core.api.Listeners;
import com.example.ottweb.MainActivity;
import com.example.ottweb.OttApplication;
import com.example.ottweb.activity.VideoPlayActivity;
import com.example.ottweb.entity.AliPayEntry;
import com.example.ottweb.entity.AliRePayEntry;
import com.example.ottweb.entity.EventBusUtil;

import java.util.Arrays;

public class AliPayApi extends BaseApi implements Listeners.IPayListener {
    private static final String TAG = AliPayApi.class.getSimpleName();

    public static final String JS_NAME = "AliPay";
    /**
     * These key and secret values are passed to AliTvSdk.init in initTvSDK.
     */
    public static final String APPKEY = "YOUR_APP_KEY";
    
    public static final String APP_SECRET = "YOUR_APP_SECRET";
                                            
    public static final String BAODIAN_SECRET = "YOUR_BAODIAN_SECRET";
    
    private WebView mWebView = null;
    private Activity mActivity = null;
    /**
     * The latest parsed request of each kind. They persist across calls so the asynchronous init
     * and auth callbacks can read them later.
     */
    private AliPayEntry payEntry = null;
    private AliRePayEntry rePayEntry = null;

    /**
     * True when checkAuthAndPay found no authorization and started a login, so onAuthSucess must
     * run the pending payment. False when authorization already existed, so a later auth success
     * pays nothing.
     */
    private boolean isFirstLogin = true;
    /**
     * pay or repay sets exactly one of isPay and isRePay. These flags choose the entry that
     * checkAuthAndPay, onAuthSucess and onSuccess use.
     */
    private boolean isPay = false;
    private boolean isRePay = false;

    @Override
    protected String getJsName() {
        return JS_NAME;
    }

    public void setWebView(WebView webView){
        mWebView = webView;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * If parsing throws, the loading dialog is dismissed and the Enter key is re-enabled.
     * Otherwise the key stays disabled until a cancel or error callback clears it.
     */
    public void pay(String str) {
        try {
            isPay = true;
            isRePay = false;
            Log.i(TAG, " ----> 页面传过来的支付参数 : "+str);
            // clear is called on the previous entry before the newly parsed one replaces it.
            if(payEntry != null){
                payEntry.clear();
            }
            payEntry = JSON.parseObject(str, AliPayEntry.class);
            Log.i(TAG, " ----> 解析页面的支付参数生成的实体类 : "+payEntry);
            EventBusUtil.postShowLoadingDialog();
            if(OttApplication.mALiPayInit) {
                checkAuthAndPay();
            } else {
                initTvSDK(OttApplication.getContext());
            }
            setDisableEnterKeyEvent(true);
        }catch (Exception e){
            EventBusUtil.postDismissLoadingDialog();
            setDisableEnterKeyEvent(false);
            e.printStackTrace();
        }
    }
    
    /**
     * Follows the same flow as pay, but for a renewal described by an AliRePayEntry.
     */
    public void repay(String str) {
        try {
            isPay = false;
            isRePay = true;
            Log.i(TAG, " ----> 页面传过来的支付参数 : "+str);
            if(rePayEntry != null){
                rePayEntry.clear();
            }
            rePayEntry = JSON.parseObject(str, AliRePayEntry.class);
            Log.i(TAG, " ----> 解析页面的支付参数生成的实体类 : "+rePayEntry);
            EventBusUtil.postShowLoadingDialog();
            if(OttApplication.mALiPayInit) {
                checkAuthAndPay();
            } else {
                initTvSDK(OttApplication.getContext());
            }

            setDisableEnterKeyEvent(true);
        }catch (Exception e){
            EventBusUtil.postDismissLoadingDialog();
            setDisableEnterKeyEvent(false);
            e.printStackTrace();
        }
    }

    /**
     * Only MainActivity and VideoPlayActivity support this. Any other activity, or no activity set
     * yet, is ignored.
     */
    private void setDisableEnterKeyEvent(boolean isDisable){
        if(mActivity instanceof MainActivity){
            ((MainActivity) mActivity).setDisableEnterKeyEvent(isDisable);
        }else if(mActivity instanceof VideoPlayActivity){
            ((VideoPlayActivity) mActivity).setDisableEnterKeyEvent(isDisable);
        }
    }

    private void checkAuthAndPay(){

        Log.e(TAG, "AliTvSdk.Account.isAuth() = "+AliTvSdk.Account.isAuth());
        // When the user is already authorized, payment starts now. Otherwise checkAuthAndLogin
        // begins a login and onAuthSucess resumes the payment later. The loading dialog is
        // dismissed in both cases.
        if(AliTvSdk.Account.isAuth()){

            isFirstLogin = false;

            if(isPay){
                aliPay(payEntry);
            }else if(isRePay){
                aliRePay(rePayEntry);
            }

        }else{

            isFirstLogin = true;
            AliTvSdk.Account.checkAuthAndLogin();

        }

        EventBusUtil.postDismissLoadingDialog();

    }

    public AliPayEntry getAliPayEntry(){
        return payEntry;
    }

    private void aliPay(AliPayEntry payEntry) {
        try {

            doPay(payEntry.getTitle(),
                    payEntry.getAmount(),
                    payEntry.getOrderId(),
                    payEntry.getNotifyUrl(),
                    payEntry.getSubjectId(),
                    this);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    private void aliRePay(AliRePayEntry rePayEntry) {
        try {

            // Prices arrive as one space-separated string, so "10 20 30" becomes the list [10, 20,
            // 30]. Two spaces in a row produce an empty element.
            String[] priceListStr = rePayEntry.getPriceList().split(" ");
            AliTvSdk.repayFromServer(
                    rePayEntry.getSubject(),
                    rePayEntry.getOrderId(),
                    rePayEntry.getInterval(),
                    Arrays.asList(priceListStr),
                    rePayEntry.getDescription(),
                    rePayEntry.getTitle(),
                    rePayEntry.getNotifyUrl(),
                    rePayEntry.getSubjectId(),
                    this);

        } catch (Throwable t) {
            // Any throwable here, including one from a missing price list, is printed and not
            // passed to the listener.
            t.printStackTrace();
        }
    }

    /**
     * Chooses among four SDK calls. A non-empty notifyUrl selects the server-notified
     * payFromServer with orderId; otherwise the plain pay without orderId is used. A non-empty
     * subjectId is added to either. The plain pay with subjectId takes it before amount, unlike
     * payFromServer.
     */
    private void doPay(String title, String amount, String orderId, String notifyUrl, String subjectId, Listeners.IPayListener payListener){
        if(subjectId != null && !subjectId.isEmpty()){
            if(notifyUrl != null && !notifyUrl.isEmpty()){
                Log.i(TAG, "ddd title, amount, orderId, notifyUrl, subjectId, payListener");
                AliTvSdk.payFromServer(title, amount, orderId, notifyUrl, subjectId, payListener);
            }else{
                Log.i(TAG, "ddd title, subjectId, amount, payListener");
                AliTvSdk.pay(title, subjectId, amount, payListener);
            }
        }else{
            if(notifyUrl != null && !notifyUrl.isEmpty()){
                Log.i(TAG, "ddd title, amount, orderId, notifyUrl, payListener");
                AliTvSdk.payFromServer(title, amount, orderId, notifyUrl, payListener);
            }else{
                Log.i(TAG, "ddd title, amount, payListener");
                AliTvSdk.pay(title, amount, payListener);
            }
        }
    }

    /**
     * <p> 初始化SDK </p>
     */
    public void initTvSDK(Context mContext) {
        //在init之前调用，展示日志调试入口
        AliTvSdk.logSwitch(true);

        //初始化， appKey和appSecret对应应用的appKey和appSecret
        AliTvSdk.init(mContext, APPKEY, APP_SECRET, new Listeners.IInitListener() {
            //初始化完成回调
            @Override
            public void onInitFinish() {
                Log.d(TAG, "initTvSDK onInitFinish");
                // Only the first completion continues the pending request. The flag is set
                // afterwards, so a repeated finish callback does not pay twice.
                if(!OttApplication.mALiPayInit) {
                    checkAuthAndPay();
                }
                OttApplication.mALiPayInit = true;
            }

            //初始化错误回调
            @Override
            public void onInitError(String msg) {
                Log.e(TAG, "initTvSDK error " + msg);
                EventBusUtil.postDismissLoadingDialog();
                EventBusUtil.postShowToast("SDK 初始化失败："+msg);
                // Leaving the flag false makes the next pay or repay try initialization again.
                OttApplication.mALiPayInit = false;
            }

        }, new Listeners.IAuthListener() {

            //用户账户注销时回调
            @Override
            public void onLogout() {
                EventBusUtil.postShowToast("用户退出");
                Log.e(TAG, "用户退出");
            }

            //用户授权成功回调
            @Override
            public void onAuthSucess(int userId) {
                EventBusUtil.postShowToast("授权成功");
                // Pays only if checkAuthAndPay started this authorization. If authorization
                // already existed, the payment was made there.
                if(isFirstLogin){
                    if(isPay) {
                        Log.e(TAG, "授权成功, 调起支付");
                        aliPay(payEntry);
                    }else if(isRePay){
                        Log.e(TAG, "授权成功, 调起续订");
                        aliRePay(rePayEntry);
                    }
                }
            }

            //用户授权失败回调
            @Override
            public void onAuthError(int errCode, String errMsg) {
                Log.d(TAG, "Alipay onAuthError:" + errCode + " errMsg:" + errMsg);
                EventBusUtil.postShowToast("授权失败："+errMsg);
            }

            @Override
            public void onAuthCancel() {
                Log.e(TAG, "用户取消授权");
                EventBusUtil.postShowToast("用户取消授权");
            }

        });
    }
    

    @Override
    public void onSuccess(String orderId, int extraCode) {
        // On success the page is sent to the return URL of the entry for the current mode, if one
        // was given. Without a return URL, no navigation happens.
        EventBusUtil.postShowToast("用户支付成功");
        Log.e(TAG, " AliPay onSuccess s = "+orderId+", i = "+extraCode);
        if(isPay){
            if(payEntry != null && !TextUtils.isEmpty(payEntry.getReturnUrl())){
                EventBusUtil.postWebViewLoadUrl(payEntry.getReturnUrl());
            }
        }else if(isRePay){
            if(rePayEntry != null && !TextUtils.isEmpty(rePayEntry.getReturnUrl())){
                EventBusUtil.postWebViewLoadUrl(rePayEntry.getReturnUrl());
            }
        }
    }
    

    @Override
    public void onCancel(String orderId, int extraCode) {
        EventBusUtil.postShowToast("用户取消支付");
        Log.e(TAG, "aliPay onCancel s = "+orderId+", i = "+extraCode);
        Log.e(TAG, "AliTvSdk.Account.isAuth() = "+AliTvSdk.Account.isAuth());
        // The cancel callback and both error callbacks re-enable the Enter key that was blocked
        // when the request started.
        setDisableEnterKeyEvent(false);
    }
    
    @Override
    public void onError(String orderId, int errCode, String errMsg) {
        EventBusUtil.postShowToast("支付错误："+orderId+", i = "+errCode+", s1 = "+errMsg);
        Log.e(TAG, "AliPay onError s = "+orderId+", i = "+errCode+", s1 = "+errMsg);
        setDisableEnterKeyEvent(false);
    }

    /**
     * The second error overload of IPayListener, which carries two strings instead of an order id
     * and a code.
     */
    @Override
    public void onError(String s, String s1) {
        EventBusUtil.postShowToast("支付错误："+s+", s1 = "+s1);
        Log.e(TAG, " AliPay onError s = "+s+", s1 = "+s1);
        setDisableEnterKeyEvent(false);
    }

}
