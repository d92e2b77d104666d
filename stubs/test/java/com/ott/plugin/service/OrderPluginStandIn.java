/*
 * Stand-in for the box's order plugin service (billing and sign-in; not to be had here): a plain
 * stand-in that refuses the operator authentication and every order, unless a test's own call to
 * setAccept(true) says otherwise. Its answers have the plugin's shape: RESULT ("0" on success),
 * MESSAGE, and on success CLIENTID, ACCOUNT, USERTOKEN, PRODUCTLIST, AREA.
 */
package com.ott.plugin.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;

public class OrderPluginStandIn extends IMyService.Stub {
	private volatile boolean mAccept = false;

	public void setAccept(boolean accept) {
		mAccept = accept;
	}

	@Override
	public String authentication() {
		JSONObject answer = new JSONObject();
		if (!mAccept) {
			answer.put("RESULT", "1");
			answer.put("MESSAGE", "用户未开通业务");
			return answer.toJSONString();
		}
		answer.put("RESULT", "0");
		answer.put("MESSAGE", "鉴权成功");
		answer.put("CLIENTID", "client-" + Math.abs(UUID.randomUUID().hashCode()));
		answer.put("ACCOUNT", "account");
		answer.put("USERTOKEN", UUID.randomUUID().toString());
		answer.put("PRODUCTLIST", "karaoke_month");
		answer.put("AREA", "11");
		return answer.toJSONString();
	}

	@Override
	public String valueAddedOrder(Map params) {
		JSONObject answer = new JSONObject();
		answer.put("RESULT", mAccept ? "0" : "1");
		answer.put("MESSAGE", mAccept ? "订购成功" : "订购失败");
		answer.put("PRODUCTID", params.get("PRODUCTID"));
		return answer.toJSONString();
	}
}
