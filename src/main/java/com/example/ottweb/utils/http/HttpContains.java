/*
 * Holds server URLs built from the "web_root" config value when the class is first loaded. The
 * application context must therefore exist before any field here is used, and later config changes
 * are not seen.
 */
package com.example.ottweb.utils.http;

import com.example.ottweb.OttApplication;
import com.example.ottweb.utils.ConfigUtils;

/**
 * 服务器接口地址, 服务器根地址来自配置文件
 */
public class HttpContains {
	public static final String WEB_ROOT = ConfigUtils.getInstance(OttApplication.getContext()).getValue("web_root");

	/** 歌曲详情, POST songCode */
	public static final String GET_SONG_DETAIL = WEB_ROOT + "/interface/song/detail.jsp";

	/** 最新版本 */
	public static final String GET_VERSION = WEB_ROOT + "/interface/version.jsp";

	/** 点歌页面, 后接 歌曲编号 + "#" */
	public static final String ORDER_SONG_DIALOG = WEB_ROOT + "/dialog/order_song.jsp?code=";

	/** 已点列表页面, 后接 歌曲编号 + "&count=" + 数量 */
	public static final String SONG_LIST_DIALOG = WEB_ROOT + "/dialog/song_list.jsp?code=";

	/** 统计上报 */
	public static final String STATISTICS = WEB_ROOT + "/interface/statistics/";

	/** 盒子是否有麦克风 */
	public static boolean mHasMic = false;
}
