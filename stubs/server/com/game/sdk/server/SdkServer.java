/*
 * Stand-in for the game SDK's server (the host behind com.game.sdk.util.Constants.LINK/FORMAL).
 * Plain JDK HttpServer on 127.0.0.1 (ephemeral port), in-memory state.
 * Protocol as GetDataImpl speaks it: every request is a POST whose body is the JSON text (UTF-8);
 * every reply is the reply JSON, gzip'd, with no Content-Encoding header (the client un-gzips it
 * with GetDataImpl.unzip). Outer-keyed calls ({"popupNotice":{...}}) are dispatched on their key;
 * the other URLs take a JSON object keyed a, b, c... and answer with single-letter keys.
 * start() also sets the system property yxf.server, which Constants reads for the URL base.
 */
package com.game.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {

	/** One server action: request JSON in (the inner object for outer-keyed calls), reply JSON out. */
	public interface Action {
		JSONObject run(JSONObject in) throws JSONException;
	}

	public static class Account {
		public String username, password, userid, memkey, phone = "", email = "";
		public int ptb; // platform currency (通用饭团)
		public final Map<String, Integer> yxb = new HashMap<>(); // game currency per gameid
		public boolean online;
	}

	public static class Game {
		public String appid, gameid, gameName, qq, tel, wechat;
		public boolean share;
	}

	public static class Notice {
		public String id, gameid, title, content, createtime, type = "1";
		public boolean popup;
	}

	/** An order: recorded by the payment actions, listed by the user center's records. */
	public static class Order {
		public String orderid, username, gameid, paytype, productname, time;
		public int money;
		public boolean recharge; // a top-up (true) or a spending order (false)
		public int status; // 1 paid, 0 unpaid, 2 failed
	}

	private static SdkServer instance;
	private HttpServer http;
	private int nextId = 10001;

	/** Outer key -> action, for the outer-keyed URLs. */
	public final Map<String, Action> actions = new HashMap<>();
	/** URL path -> action, one per Constants URL. */
	public final Map<String, Action> paths = new LinkedHashMap<>();
	/** URL path -> handler, for requests that are not JSON. */
	public final Map<String, HttpHandler> raw = new LinkedHashMap<>();
	public final Map<String, Account> accounts = new LinkedHashMap<>();
	public final Map<String, Game> games = new LinkedHashMap<>();
	public final List<Notice> notices = new ArrayList<>();
	/** userid -> ids of the notices that user has read. */
	public final Map<String, Set<String>> readNotices = new HashMap<>();
	/** Every role event received (the getUserGameInfo objects), in order. */
	public final List<JSONObject> roleEvents = new ArrayList<>();
	public final List<Order> orders = new ArrayList<>();
	/** SMS codes issued: sessionid -> {phone, code}. */
	public final Map<String, String[]> smsCodes = new HashMap<>();
	public final LoginActions login = new LoginActions(this);
	public final PayActions pay = new PayActions(this);
	public final FloatActions floatMenu = new FloatActions(this);
	public final UserCenterActions userCenter = new UserCenterActions(this);

	/** Starts the server once per class loader and points yxf.server at it. */
	public static synchronized SdkServer start() throws IOException {
		if (instance == null) {
			instance = new SdkServer();
			instance.listen();
		}
		System.setProperty("yxf.server", instance.url());
		return instance;
	}

	private SdkServer() {
		Action keyed = new Action() {
			@Override
			public JSONObject run(JSONObject in) throws JSONException {
				String key = in.keys().next();
				Action action = actions.get(key);
				return action == null ? null : action.run(in.getJSONObject(key));
			}
		};
		paths.put("/sdk/cyfloatapi/phpservice.php", keyed);
		paths.put("/sdk/ad/adservice.php", keyed);
		paths.put("/sdk/getuserproinfo.php", keyed);
		paths.put("/sdk/getKefu.php", this::kefu);
		paths.put("/sdk/logout.php", this::logout);
		paths.put("/sdk/gamepay/getGameGold.php", this::gameGold);
		actions.put("popupNotice", this::popupNotice);
		actions.put("redNotices", this::redNotices);
		actions.put("getUserGameInfo", this::getUserGameInfo);
		actions.put("userShare", this::userShare);
		actions.put("getMobileSms", this::getMobileSms);
		login.register();
		pay.register();
		floatMenu.register();
		userCenter.register();
		seed();
	}

	private void listen() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		for (final Map.Entry<String, Action> e : paths.entrySet()) {
			http.createContext(e.getKey(), ex -> serve(ex, e.getValue()));
		}
		for (Map.Entry<String, HttpHandler> e : raw.entrySet()) {
			http.createContext(e.getKey(), e.getValue());
		}
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Empties the state and seeds it again (tests share one server per class loader). */
	public synchronized void reset() {
		accounts.clear();
		games.clear();
		notices.clear();
		readNotices.clear();
		roleEvents.clear();
		orders.clear();
		smsCodes.clear();
		login.reset();
		pay.reset();
		floatMenu.reset();
		userCenter.reset();
		seed();
	}

	/** The game the app's manifest names (appid 1001, gameid 2001). */
	private void seed() {
		Game g = new Game();
		g.appid = "1001";
		g.gameid = "2001";
		g.gameName = "测试游戏";
		g.qq = "800012345";
		g.tel = "400-800-1234";
		g.wechat = "yxf_kefu";
		g.share = true;
		games.put(g.gameid, g);
	}

	public synchronized Account addAccount(String username, String password) {
		Account a = new Account();
		a.username = username;
		a.password = password;
		a.userid = String.valueOf(nextId++);
		a.memkey = UUID.randomUUID().toString().replace("-", "");
		accounts.put(username, a);
		return a;
	}

	public synchronized Notice addNotice(String gameid, String title, String content, boolean popup) {
		Notice n = new Notice();
		n.id = String.valueOf(nextId++);
		n.gameid = gameid;
		n.title = title;
		n.content = content;
		n.popup = popup;
		n.createtime = String.valueOf(System.currentTimeMillis() / 1000);
		notices.add(n);
		return n;
	}

	public synchronized Account byPhone(String phone) {
		for (Account a : accounts.values()) {
			if (phone.equals(a.phone)) {
				return a;
			}
		}
		return null;
	}

	/** The last SMS code sent to a phone (no phone exists here: tests read it from the stand-in). */
	public synchronized String smsCode(String phone) {
		String code = null;
		for (String[] sent : smsCodes.values()) {
			if (sent[0].equals(phone)) {
				code = sent[1];
			}
		}
		return code;
	}

	/** True when the code was sent to that phone under that session id. */
	public synchronized boolean checkSms(String sessionid, String phone, String code) {
		String[] sent = smsCodes.get(sessionid);
		return sent != null && sent[0].equals(phone) && sent[1].equals(code);
	}

	public synchronized Account byUserid(String userid) {
		for (Account a : accounts.values()) {
			if (a.userid.equals(userid)) {
				return a;
			}
		}
		return null;
	}

	private void serve(HttpExchange ex, Action action) throws IOException {
		try {
			JSONObject in = new JSONObject(new String(read(ex.getRequestBody()), "UTF-8"));
			JSONObject out;
			synchronized (this) {
				out = action.run(in);
			}
			System.out.println("[SdkServer] " + ex.getRequestURI().getPath() + " " + in + " -> " + out);
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(buf);
			gzip.write(out.toString().getBytes("UTF-8"));
			gzip.close();
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, buf.size());
			OutputStream os = ex.getResponseBody();
			buf.writeTo(os);
			os.close();
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(400, -1);
		} finally {
			ex.close();
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static JSONObject reply(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	// ---- outer-keyed actions ----

	JSONObject popupNotice(JSONObject in) throws JSONException {
		if (!games.containsKey(in.optString("gameid"))) {
			return reply(0, "游戏不存在");
		}
		JSONObject out = reply(1, "");
		for (Notice n : notices) {
			if (n.popup && n.gameid.equals(in.optString("gameid"))) {
				JSONObject info = new JSONObject().put("id", n.id).put("title", n.title)
						.put("popup", "1").put("content", n.content).put("createtime", n.createtime);
				out.put("noticesInfo", info.toString()); // the newest popup notice wins
			}
		}
		return out;
	}

	JSONObject redNotices(JSONObject in) throws JSONException {
		String gameid = in.optString("gameid");
		if (!games.containsKey(gameid)) {
			return reply(0, "游戏不存在");
		}
		Set<String> read = readNotices.containsKey(in.optString("userid"))
				? readNotices.get(in.optString("userid")) : new HashSet<String>();
		int count = 0;
		for (Notice n : notices) {
			if (n.gameid.equals(gameid) && !read.contains(n.id)) {
				count++;
			}
		}
		return reply(1, "").put("redNoticesCount", count);
	}

	JSONObject getUserGameInfo(JSONObject in) throws JSONException {
		if (!games.containsKey(in.optString("gameid"))) {
			return reply(0, "游戏不存在");
		}
		int event = in.optInt("tracking_id");
		if (event < 1 || event > 8) {
			return reply(0, "事件类型错误");
		}
		String username = in.optString("username");
		if (!username.isEmpty() && (!accounts.containsKey(username)
				|| !accounts.get(username).userid.equals(in.optString("userid")))) {
			return reply(-1, "用户不存在");
		}
		roleEvents.add(in);
		return reply(1, "提交成功");
	}

	JSONObject userShare(JSONObject in) throws JSONException {
		Game g = games.get(in.optString("gameid"));
		if (g == null) {
			return reply(0, "游戏不存在");
		}
		if (byUserid(in.optString("userid")) == null) {
			return reply(-1, "用户不存在");
		}
		return reply(1, "").put("share", String.valueOf(g.share));
	}

	/** operatetype 0 register, 1 login, 2 bind, 3 unbind, 4 reset password. */
	JSONObject getMobileSms(JSONObject in) throws JSONException {
		String phone = in.optString("mobile");
		int type = in.optInt("operatetype");
		Account user = accounts.get(in.optString("username"));
		if (!phone.matches("1[0-9]{10}")) {
			return reply(0, "手机号错误");
		}
		if ((type == 0 || type == 2) && byPhone(phone) != null) {
			return reply(0, "该手机号已被绑定");
		}
		if (type == 2 && user == null || (type == 3 || type == 4) && (user == null || !phone.equals(user.phone))) {
			return reply(0, "手机号与账号不符");
		}
		String sessionid = UUID.randomUUID().toString().replace("-", "");
		String code = String.format("%06d", new java.util.Random().nextInt(1000000));
		smsCodes.put(sessionid, new String[] { phone, code });
		System.out.println("[SdkServer] SMS to " + phone + ": " + code);
		return reply(1, "").put("mobile", phone).put("sessionid", sessionid);
	}

	// ---- single-letter URLs ----

	/** getKefu.php {a: appid, b: gameid} -> {a: code, b: qq, c: tel, d: wechat, e: msg, f: forum} */
	JSONObject kefu(JSONObject in) throws JSONException {
		Game g = games.get(in.optString("b"));
		if (g == null) {
			return new JSONObject().put("a", 0).put("e", "游戏不存在");
		}
		return new JSONObject().put("a", 1).put("b", g.qq).put("c", g.tel).put("d", g.wechat).put("e", "")
				.put("f", url() + "/bbs/forum.php");
	}

	/** logout.php {username, userid, agent, imei, deviceinfo} -> {a: code, b: msg} */
	JSONObject logout(JSONObject in) throws JSONException {
		Account a = accounts.get(in.optString("username"));
		if (a == null || !a.userid.equals(in.optString("userid"))) {
			return new JSONObject().put("a", -1).put("b", "用户不存在");
		}
		a.online = false;
		return new JSONObject().put("a", 1).put("b", "退出成功");
	}

	/** getGameGold.php {a: appid, b: username, c: gameid} -> {a: code, b: ptb, c: yxb, d: msg} */
	JSONObject gameGold(JSONObject in) throws JSONException {
		Account a = accounts.get(in.optString("b"));
		if (a == null) {
			return new JSONObject().put("a", -1).put("d", "用户不存在");
		}
		Integer yxb = a.yxb.get(in.optString("c"));
		return new JSONObject().put("a", 1).put("b", a.ptb).put("c", yxb == null ? 0 : yxb).put("d", "");
	}
}
