/*
 * Part of the SDK server stand-in (see SdkServer): the actions of one area of the SDK.
 * Payment (ChargeActivity, AlipayActivity, NowPayActivity, PtbActivity, GameCurrencyActivity).
 */
package com.game.sdk.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActions {
	private final SdkServer s;
	/** IpayNow merchant per gameid: {appId, md5 key}. */
	public final Map<String, String[]> nowpay = new HashMap<>();

	PayActions(SdkServer s) {
		this.s = s;
	}

	/** Puts this area's actions into s.actions (outer keys) and s.paths (URLs). */
	void register() {
		s.actions.put("getWxInfo", this::getWxInfo);
	}

	/** Empties this area's state (SdkServer.reset). */
	void reset() {
	}

	private String[] merchant(String gameid) {
		if (!nowpay.containsKey(gameid)) {
			nowpay.put(gameid, new String[] { digits(16), UUID.randomUUID().toString().replace("-", "") });
		}
		return nowpay.get(gameid);
	}

	private static JSONObject reply(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/** The account the request names by userid and memkey, or null. */
	private SdkServer.Account user(JSONObject in) {
		SdkServer.Account a = s.byUserid(in.optString("userid"));
		return a != null && a.memkey.equals(in.optString("memkey")) ? a : null;
	}

	/** getWxInfo -> {code, appid: the game's IpayNow app id, msg} */
	JSONObject getWxInfo(JSONObject in) throws JSONException {
		if (!s.games.containsKey(in.optString("gameid"))) {
			return reply(0, "游戏不存在");
		}
		if (user(in) == null) {
			return reply(-1, "用户验证失败");
		}
		return reply(1, "").put("appid", merchant(in.optString("gameid"))[0]);
	}

	private static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		java.util.Random r = new java.util.Random();
		for (int i = 0; i < n; i++) {
			sb.append(r.nextInt(10));
		}
		return sb.toString();
	}
}
