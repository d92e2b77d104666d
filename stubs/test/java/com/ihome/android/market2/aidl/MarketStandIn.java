/*
 * Stand-in for the box market's update service (an app store; not to be had here): a plain stand-in
 * that reports no update, unless a test's own call to setOfferUpdate(true) offers one, and answers
 * an update with a JSON whose "description" tells the result.
 */
package com.ihome.android.market2.aidl;

import com.alibaba.fastjson.JSONObject;

public class MarketStandIn extends AppOperateAidl.Stub {
	private volatile boolean mOfferUpdate = false;

	public void setOfferUpdate(boolean offerUpdate) {
		mOfferUpdate = offerUpdate;
	}

	@Override
	public boolean appUpdateCheck(String packageName) {
		return mOfferUpdate;
	}

	@Override
	public String appOperate(String packageName) {
		JSONObject answer = new JSONObject();
		answer.put("description", mOfferUpdate ? packageName + " 更新成功" : packageName + " 已是最新版本");
		return answer.toJSONString();
	}
}
