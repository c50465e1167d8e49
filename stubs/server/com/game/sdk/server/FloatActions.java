/*
 * Part of the SDK server stand-in (see SdkServer): the actions of one area of the SDK.
 * Float menu (gifts, notices, sharing). Gifts and the notices of SdkServer.notices are seeded
 * from float_seed.json beside this file (read relative to the project root, the working
 * directory of tests and of the start run).
 */
package com.game.sdk.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatActions {
	static final String SEED = "stubs/server/com/game/sdk/server/float_seed.json";
	/** Notices per userNotice page. */
	static final int PAGE = 10;

	public static class Gift {
		public String id, gameid, title, content, method, starttime, endtime;
		public int total;
		/** The codes not yet handed out. */
		public final List<String> codes = new ArrayList<>();
	}

	private final SdkServer server;
	public final Map<String, Gift> gifts = new LinkedHashMap<>();
	/** username -> (gift id -> the code that user claimed). */
	public final Map<String, Map<String, String>> claimed = new HashMap<>();

	FloatActions(SdkServer server) {
		this.server = server;
	}

	/** Puts this area's actions into server.actions (outer keys) and server.paths (URLs). */
	void register() {
		server.actions.put("userGif", this::userGif);
		server.actions.put("userGifDetail", this::userGifDetail);
		server.actions.put("userPickUpGif", this::userPickUpGif);
		server.actions.put("userNotice", this::userNotice);
		server.actions.put("userViewNotice", this::userViewNotice);
		server.actions.put("shareLink", this::shareLink);
		seed();
	}

	/** Empties this area's state (SdkServer.reset, after it cleared the notices) and seeds it again. */
	void reset() {
		gifts.clear();
		claimed.clear();
		seed();
	}

	private void seed() {
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), "UTF-8"));
			JSONArray list = data.getJSONArray("gifts");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				Gift g = new Gift();
				g.id = o.getString("id");
				g.gameid = o.getString("gameid");
				g.title = o.getString("title");
				g.content = o.getString("content");
				g.method = o.getString("method");
				g.starttime = o.getString("starttime");
				g.endtime = o.getString("endtime");
				JSONArray codes = o.getJSONArray("codes");
				for (int j = 0; j < codes.length(); j++) {
					g.codes.add(codes.getString(j));
				}
				g.total = g.codes.size();
				gifts.put(g.id, g);
			}
			list = data.getJSONArray("notices");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				SdkServer.Notice n = new SdkServer.Notice();
				n.id = o.getString("id");
				n.gameid = o.getString("gameid");
				n.title = o.getString("title");
				n.content = o.getString("content");
				n.createtime = o.getString("createtime");
				server.notices.add(n);
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read " + SEED, e);
		}
	}

	private static JSONObject reply(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/** The user the request names, when it exists and the game is known; null otherwise. */
	private SdkServer.Account user(JSONObject in) {
		return server.games.containsKey(in.optString("gameid")) ? server.accounts.get(in.optString("username")) : null;
	}

	private Map<String, String> codesOf(String username) {
		if (!claimed.containsKey(username)) {
			claimed.put(username, new LinkedHashMap<String, String>());
		}
		return claimed.get(username);
	}

	/** {username, gameid, appid} -> gameName, giftList[{id,title}], logList[{code,title}] (both lists always present). */
	JSONObject userGif(JSONObject in) throws JSONException {
		JSONArray giftList = new JSONArray(), logList = new JSONArray();
		SdkServer.Account a = user(in);
		JSONObject out = a == null ? reply(-1, "用户不存在") : reply(1, "");
		if (a != null) {
			String gameid = in.getString("gameid");
			out.put("gameName", server.games.get(gameid).gameName);
			for (Gift g : gifts.values()) {
				if (g.gameid.equals(gameid)) {
					giftList.put(new JSONObject().put("id", g.id).put("title", g.title));
				}
			}
			for (Map.Entry<String, String> e : codesOf(a.username).entrySet()) {
				Gift g = gifts.get(e.getKey());
				if (g.gameid.equals(gameid)) {
					logList.put(new JSONObject().put("code", e.getValue()).put("title", g.title));
				}
			}
		}
		return out.put("giftList", giftList).put("logList", logList);
	}

	/** {username, gameid, appid, giftInfoId} -> remainGif, showCode (1 when claimed), activationCode, giftData. */
	JSONObject userGifDetail(JSONObject in) throws JSONException {
		SdkServer.Account a = user(in);
		Gift g = gifts.get(in.optString("giftInfoId"));
		if (a == null) {
			return reply(-1, "用户不存在");
		}
		if (g == null || !g.gameid.equals(in.getString("gameid"))) {
			return reply(0, "礼包不存在");
		}
		String code = codesOf(a.username).get(g.id);
		JSONObject data = new JSONObject().put("id", g.id).put("title", g.title).put("gameid", g.gameid)
				.put("content", g.content).put("method", g.method).put("starttime", g.starttime)
				.put("endtime", g.endtime).put("total", String.valueOf(g.total));
		return reply(1, "").put("remainGif", String.valueOf(g.codes.size())).put("showCode", code == null ? "0" : "1")
				.put("activationCode", code == null ? "" : code).put("giftData", data);
	}

	/** {username, gameid, appid, giftInfoId} -> activationCode: one code per user, none when all are gone. */
	JSONObject userPickUpGif(JSONObject in) throws JSONException {
		SdkServer.Account a = user(in);
		Gift g = gifts.get(in.optString("giftInfoId"));
		if (a == null) {
			return reply(-1, "用户不存在");
		}
		if (g == null || !g.gameid.equals(in.getString("gameid"))) {
			return reply(0, "礼包不存在");
		}
		if (codesOf(a.username).containsKey(g.id)) {
			return reply(0, "您已领取过该礼包");
		}
		if (g.codes.isEmpty()) {
			return reply(0, "礼包已领完");
		}
		String code = g.codes.remove(0);
		codesOf(a.username).put(g.id, code);
		return reply(1, "领取成功").put("activationCode", code);
	}

	/** {gameid, agent, userid, page} -> noticesList, newest first, PAGE a page. */
	JSONObject userNotice(JSONObject in) throws JSONException {
		String gameid = in.optString("gameid");
		if (!server.games.containsKey(gameid) || server.byUserid(in.optString("userid")) == null) {
			return reply(-1, "用户不存在");
		}
		List<SdkServer.Notice> list = new ArrayList<>();
		for (SdkServer.Notice n : server.notices) {
			if (n.gameid.equals(gameid)) {
				list.add(n);
			}
		}
		list.sort((x, y) -> Long.compare(Long.parseLong(y.createtime), Long.parseLong(x.createtime)));
		JSONArray page = new JSONArray();
		int from = (Math.max(in.optInt("page", 1), 1) - 1) * PAGE;
		for (int i = from; i < Math.min(from + PAGE, list.size()); i++) {
			SdkServer.Notice n = list.get(i);
			page.put(new JSONObject().put("id", n.id).put("title", n.title).put("popup", n.popup ? "1" : "0")
					.put("content", n.content).put("createtime", n.createtime).put("type", n.type));
		}
		return reply(1, "").put("noticesList", page);
	}

	/** {gameid, agent, userid, noticeid, type}: marks the notice read -> redNoticesCount (the unread left). */
	JSONObject userViewNotice(JSONObject in) throws JSONException {
		String userid = in.optString("userid");
		boolean found = false;
		for (SdkServer.Notice n : server.notices) {
			found |= n.id.equals(in.optString("noticeid")) && n.gameid.equals(in.optString("gameid"));
		}
		if (server.byUserid(userid) == null || !found) {
			return reply(0, "公告不存在");
		}
		if (!server.readNotices.containsKey(userid)) {
			server.readNotices.put(userid, new java.util.HashSet<String>());
		}
		server.readNotices.get(userid).add(in.getString("noticeid"));
		return server.redNotices(in);
	}

	/** {userid, gameid, username, appid, agent} -> share_url and tip (the text to share, then "分享链接已复制..."). */
	JSONObject shareLink(JSONObject in) throws JSONException {
		SdkServer.Game g = server.games.get(in.optString("gameid"));
		SdkServer.Account a = server.byUserid(in.optString("userid"));
		if (g == null || !g.share) {
			return reply(0, "暂未开放分享");
		}
		if (a == null || !a.username.equals(in.optString("username"))) {
			return reply(-1, "用户不存在");
		}
		String url = server.url() + "/sdk/share.php?gameid=" + g.gameid + "&agent=" + in.optString("agent")
				+ "&userid=" + a.userid;
		return reply(1, "").put("share_url", url)
				.put("tip", "我在玩《" + g.gameName + "》，快来和我一起玩吧！" + url + "分享链接已复制，粘贴给好友即可");
	}
}
