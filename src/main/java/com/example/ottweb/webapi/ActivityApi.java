/*
 * Exposes activity-level actions, under the name "activity", to the page shown in a WebView:
 * quitting the app, reporting whether a microphone is present, placing a value-added order and
 * setting the page scale. setWebView must run before hasMic, monthOrder or initScale, because all
 * three use the stored view. initScale also needs the stored screen width. Results go back to the
 * page by passing a callback name and a JSON string to loadJs.
 */
package com.example.ottweb.webapi;

import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.ottweb.OttApplication;
import com.example.ottweb.activity.BaseActivity;
import com.example.ottweb.entity.response.AuthenticationResponse;
import com.example.ottweb.utils.AndroidUtils;
import com.example.ottweb.utils.ApplicationManager;
import com.example.ottweb.utils.OrderHelper;
import com.example.ottweb.utils.SharedPreferencesUtil;
import com.example.ottweb.utils.http.HttpContains;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityApi extends BaseApi{
	private WebView mWebView;
	/**
	 * Screen width in pixels, compared in initScale against a layout 1920 pixels wide.
	 */
	private int mScreenWidth;
	public ActivityApi() {}

	@Override
	protected String getJsName() {
		return "activity";
	}
	
	/**
	 * When the current activity is a BaseActivity, the time since its begin time is added to the
	 * stored usage total; other activity types skip this step. The app is then shut down.
	 */
	public void exit(){
		if (ApplicationManager.getInstance().getCurrentActivity() instanceof BaseActivity) {
			long beginTime = ((BaseActivity) ApplicationManager.getInstance().getCurrentActivity()).getBeginTime();
			long endTime = System.currentTimeMillis();
			long useTimeTotal = SharedPreferencesUtil.getUseTime();
			SharedPreferencesUtil.setUseTime(useTimeTotal +(endTime-beginTime));
		}
		// The shutdown runs 600 ms later on the timer's own thread, so this method returns first.
		// killProcess ends the process after the application manager's exit call.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				ApplicationManager.getInstance().exitApplication(OttApplication.getContext());
				android.os.Process.killProcess(android.os.Process.myPid()); 
			}
		}, 600);
	}
	
	public void hasMic(String str){
		try {
			JSONObject requestJson = new JSONObject(str);
			String callback = requestJson.optString("callback");
			
			JSONObject json = new JSONObject();
			json.put("hasMic", HttpContains.mHasMic);
			loadJs(mWebView, callback, json.toString());
		} catch (JSONException e) {
			
		}
	}
	
	public void monthOrder(String str){
		try {
			JSONObject requestJson = new JSONObject(str);
			String callback = requestJson.optString("callback");
			String productid = requestJson.optString("productid");
			String packageid = requestJson.optString("packageid");
			String programid = requestJson.optString("programid");
			String programname = requestJson.optString("programname");
			String columnid = requestJson.optString("columnid");
			String columnname = requestJson.optString("columnname");
			String iscoupon = requestJson.optString("iscoupon");
			String isscore = requestJson.optString("isscore");
			String fee = requestJson.optString("fee");
			
			// The stored authentication result supplies CLIENTID. Request fields that are missing
			// become empty strings through optString and are sent that way.
			String authenticationResult = SharedPreferencesUtil.getString("AUTHENTICATION_RESULT","");
			AuthenticationResponse response = JSON.parseObject(authenticationResult, AuthenticationResponse.class);
			
			Map<String, String> params = new HashMap<>();
			params.put("FEE", fee);
			params.put("PRODUCTID", productid);
			params.put("PACKAGEID",packageid);
			params.put("PROGRAMID", programid);
			params.put("PROGRAMNAME", programname);
			params.put("COLUMNID", columnid);
			params.put("COLUMNNAME", columnname);
			params.put("ISCOUPON", iscoupon);
			params.put("ISSCORE", isscore);
			
			String orderResult = OrderHelper.getInstance().ValueAddedOrder(params);
			// The order result must be JSON that holds RESULT and MESSAGE. If parsing or either
			// getString fails, the JSONException is caught and neither the toast nor the callback
			// happens.
			JSONObject json = new JSONObject(orderResult);
			json.put("MAC", AndroidUtils.getMacAddress());
			json.put("CLIENTID", response.getCLIENTID());
			
			Toast.makeText(OttApplication.getContext(), json.getString("RESULT")+":"+json.getString("MESSAGE"), Toast.LENGTH_LONG).show();
			loadJs(mWebView, callback, json.toString());
		} catch (JSONException e) {
			
		}
	}
	
	public void setWebView(WebView view, int screenWidth){
		mWebView = view;
		mScreenWidth = screenWidth;
	}
	
	public void initScale(){
		// This is an integer percentage of the 1920-pixel layout. A 1280-pixel screen gives
		// 128000/1920 = 66, and a 3840-pixel screen gives 200.
		mWebView.setInitialScale(mScreenWidth*100/1920);
		Log.e("DD", "setScale");
	}
}
