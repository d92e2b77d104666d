/*
 * Passes page requests named "video" to the shared PlayManager playlist: adding, topping,
 * deleting, clearing and paging songs, calling upset, and starting VideoPlayActivity. The host
 * supplies the activity, WebView and Handler through setters and keeps mIsInPlay up to date. That
 * flag decides whether a change goes to a running player (topSong and the REPLAY or PLAY_NEXT
 * messages) or prepares the list before play starts (firstSong, then play). parseSong reads each
 * song request's JSON. Each request's "callback" name is answered through loadJs, with or without
 * a JSON result.
 */
package com.example.ottweb.webapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.example.ottweb.activity.VideoPlayActivity;
import com.example.ottweb.entity.SongInfo;
import com.example.ottweb.manager.PlayManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoApi extends BaseApi {
	public static final String JS_NAME = "video";
	
	/**
	 * The what codes sent to mHandler. addSong sends PLAY_NEXT and REPLAY; closeDialog and
	 * playInWindow send CLOSE_DIALOG.
	 */
	public static final int CLOSE_DIALOG = 1;
	public static final int PLAY_NEXT = 2;
	public static final int REPLAY = 3;
	
	private WebView mWebView;
	private Handler mHandler;
	/**
	 * A flag the host keeps through setIsPlay. It is passed to PlayManager and decides between
	 * changing the current playback and preparing a new one.
	 */
	private boolean mIsInPlay = false;
	private Activity mActivity;
	
	public VideoApi() {}

	@Override
	protected String getJsName() {
		return JS_NAME;
	}
	
	public void setActivity(Activity activity){
		mActivity = activity;
	}
	
	public void setWebView(WebView webView){
		mWebView = webView;
	}
	
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	
	public void setIsPlay(boolean isPlay){
		mIsInPlay = isPlay;
	}
	
	/* 添加一首歌曲到播放列表，并回传该歌曲是否已在列表中
	 * @params isPlay 是否接着播放
	 */
	public void addSong(String songJson){
		
		boolean isPlay = false;
		String callback = null;
		try {
			JSONObject jsonObject = new JSONObject(songJson);
			isPlay = jsonObject.optBoolean("isPlay");
			callback = jsonObject.optString("callback");
			
		} catch (JSONException e) {
		}
		
		SongInfo info = parseSong(songJson);
		boolean isContainByList = false;
		// When addPlaySong returns false, the song was not added because the list already holds
		// it. This is reported as isContainByList = 1.
		if (PlayManager.getInstance().addPlaySong(info)) {
			isContainByList = false;
		} else {
			isContainByList = true;
		}
		
		// With isPlay set, the song already playing gets REPLAY, and any other song is moved up
		// with topSong and PLAY_NEXT is sent. With nothing playing, the song becomes first and the
		// player activity starts.
		if (isPlay) {
			if (mIsInPlay) {
				if (PlayManager.getInstance().getPlayingSong().equals(info)) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(REPLAY);
					}
				} else {
					PlayManager.getInstance().topSong(info);
					if (mHandler != null) {
						mHandler.sendEmptyMessage(PLAY_NEXT);
					}
				}
			} else {
				PlayManager.getInstance().firstSong(info);
				play();
			}
		} else {
			// Without isPlay, an already-listed song is reported here and the method returns. All
			// other paths reach the same reply below.
			if (isContainByList) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("isContainByList", isContainByList ? 1 : 0);
					loadJs(mWebView, callback, jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return;
			}
		}
		
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("isContainByList", isContainByList ? 1 : 0);
			loadJs(mWebView, callback, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/* 添加多首歌曲到列表
	 * @params isPlay 是否接着播放
	 * @params list 添加多首歌曲到列表
	 */
	public void addSongList(String songJson){
		
		JSONArray songArray = null;
		List<SongInfo> infos = new ArrayList<>();
		boolean isPlay = false;
		String callback = null;
		
		try {
			JSONObject jsonObject = new JSONObject(songJson);
			isPlay = jsonObject.optBoolean("isPlay");
			callback = jsonObject.optString("callback");
			songArray = jsonObject.optJSONArray("list");
			// Elements that are not JSON objects are skipped. parseSong cannot return null here,
			// because each element has just been serialized to valid JSON.
			if (songArray != null && songArray.length() > 0) {
				for (int i = 0; i < songArray.length(); i++) {
					JSONObject songJsonObject = songArray.optJSONObject(i);
					if (songJsonObject != null) {
						SongInfo info = parseSong(songJsonObject.toString());
						if (info != null) {
							infos.add(info);
						}
					}
				}
			}
			
			if (infos != null && !infos.isEmpty()) {
				PlayManager.getInstance().addPlayList(infos);
			} else {
				// With no usable songs, the request never starts playback, whatever isPlay said.
				isPlay = false;
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if (isPlay) {
			if (!mIsInPlay) {
				play();
				// After the player starts, a WebView left on media_player.jsp is moved back one
				// page.
				if (mWebView != null && mWebView.getUrl().contains("media_player.jsp")) {
					mWebView.goBack();
				}
			}
		}
		
		// The reply carries the callback name only. If the request did not parse, that name is
		// null.
		loadJs(mWebView, callback);
		
	}
	
	//歌曲置顶
	public void topSong(String songJson){
		SongInfo info = parseSong(songJson);
		String callback = null;
		try {
			JSONObject jsonObject = new JSONObject(songJson);
			callback = jsonObject.optString("callback");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// While playing, topSong moves the song up; otherwise firstSong puts it at the head for
		// the next play. A malformed request changes nothing but still calls loadJs.
		if (info != null) {
			if (mIsInPlay) {
				PlayManager.getInstance().topSong(info);
			} else {
				PlayManager.getInstance().firstSong(info);
			}
		}
		
		loadJs(mWebView, callback);
	}
	
	//删除歌曲
	public void delSong(String songJson){
		SongInfo info = parseSong(songJson);
		if (info != null) {
			PlayManager.getInstance().delSong(info, mIsInPlay);
		}
		try {
			JSONObject jsonObject = new JSONObject(songJson);
			String callback = jsonObject.optString("callback");
			loadJs(mWebView, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//删除多首歌曲，list 为歌曲编号数组
	public void delSongList(String songJson){
		try {
			JSONObject jsonObject = new JSONObject(songJson);
			JSONArray songArray = jsonObject.optJSONArray("list");
			String callback = jsonObject.optString("callback");
			if (songArray != null) {
				for (int i = 0; i <songArray.length(); i++) {
					// Each list entry is a song number used as both songID and code. The other
					// SongInfo fields stay unset, so deletion depends on how PlayManager matches
					// on these two.
					String songId = songArray.optString(i);
					SongInfo info = new SongInfo();
					info.songID = songId;
					info.code = songId;
					PlayManager.getInstance().delSong(info);
				}
			}
			loadJs(mWebView, callback);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	//清空播放列表
	public void clearSongList(String json){
		String callback = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			callback = jsonObject.optString("callback");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.e("DD", "isPlay="+mIsInPlay);
		// The list is cleared with the play state passed along. The reply reports whatever
		// PlayManager still holds afterwards, as count and list.
		PlayManager.getInstance().clearPlayingList(mIsInPlay);
		List<SongInfo> infos = PlayManager.getInstance().getSongList();
		JSONArray songArray = new JSONArray();
		if (infos != null) {
			for (SongInfo songInfo : infos) {
				JSONObject songJson = new JSONObject();
				try {
					// name and songName both carry song_name, so a page reading either key gets
					// the title.
					songJson.put("id", songInfo.songID);
					songJson.put("code", songInfo.code);
					songJson.put("name", songInfo.song_name);
					songJson.put("songName", songInfo.song_name);
					songJson.put("singer", songInfo.singer_name);
					songArray.put(songJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		int count = 0;
		if (infos != null) {
			count = infos.size();
		}
		JSONObject resultJson = new JSONObject();
		try {
			resultJson.put("count", count);
			resultJson.put("list", songArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadJs(mWebView, callback, resultJson.toString());
	}
	
	/*
	 * {"offset": 0, "limit": 20}
	 */
	public void getSongList(String json){
		
		int offset = 0;
		int limit = 0;
		String callback = null;
		try {
			JSONObject resJSON = new JSONObject(json);
			offset = resJSON.optInt("offset");
			limit = resJSON.optInt("limit");
			callback = resJSON.optString("callback");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		List<SongInfo> infos = null;
		// A limit of 0 or less, or no limit, returns the whole list instead of a page.
		if (limit > 0) {
			infos = PlayManager.getInstance().getSongsFromPage(offset, limit);
		} else {
			infos = PlayManager.getInstance().getSongList();
		}
		
		System.out.println("load url getSongList infos = " + infos);
		List<SongInfo> allInfos = PlayManager.getInstance().getSongList();
		JSONArray songArray = new JSONArray();
		if (infos != null) {
			for (SongInfo songInfo : infos) {
				JSONObject songJson = new JSONObject();
				try {
					songJson.put("id", songInfo.songID);
					songJson.put("code", songInfo.code);
					songJson.put("name", songInfo.song_name);
					songJson.put("songName", songInfo.song_name);
					songJson.put("singer", songInfo.singer_name);
					songArray.put(songJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// count is the size of the full list, not of the page. With 45 songs, offset 0 and limit
		// 20 give 20 entries and count 45.
		int count = 0;
		if (allInfos != null) {
			count = allInfos.size();
		}
		JSONObject resultJson = new JSONObject();
		try {
			resultJson.put("count", count);
			resultJson.put("list", songArray);
		} catch (JSONException e) {
		}
		// Replies only when a callback name was given; optString returns an empty string when it
		// is missing.
		if (!(callback == null || "".equals(callback))) {
			loadJs(mWebView, callback, resultJson.toString());
		} 
	}
	
	public void upset(String json) {
		String callback = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			callback = jsonObject.optString("callback");
		} catch (JSONException e) {
		}
		PlayManager.getInstance().upset();
		if (!(callback == null || "".equals(callback))) {
			loadJs(mWebView, callback);
		}
	}
	
	/**
	 * Starts VideoPlayActivity in a new task from the stored activity. Failures, such as no
	 * activity having been set, are logged rather than thrown.
	 */
	public void open(String callback){
		try {
			Intent intent = new Intent(mActivity,VideoPlayActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			Log.e("DD", "", e);
		}
	}
	
	/**
	 * The same launch as open. addSong and addSongList call it when nothing is playing.
	 */
	public void play(){
		try {
			Intent intent = new Intent(mActivity,VideoPlayActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			Log.e("DD", "", e);
		}
	}
	
	public void playInWindow(String videoJson){
		if (mHandler != null) {
			// Sends CLOSE_DIALOG with the video JSON as obj. closeDialog sends the same code
			// without one.
			Message msg = mHandler.obtainMessage();
			msg.what = CLOSE_DIALOG;
			msg.obj = videoJson;
			msg.sendToTarget();
		}
	}
	
	public void closeDialog(){
		if (mHandler != null) {
			mHandler.sendEmptyMessage(CLOSE_DIALOG);
		}
	}
	
	/**
	 * Reads id, code and name, giving empty strings for keys that are absent; singer is not read.
	 * Returns null only when the text is not valid JSON.
	 */
	private SongInfo parseSong(String songJson){
		SongInfo info = null;
		try {
			JSONObject jsonObject = new JSONObject(songJson);
			info = new SongInfo();
			info.songID = jsonObject.optString("id");
			info.code = jsonObject.optString("code");
			info.song_name = jsonObject.optString("name");
		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}
}
