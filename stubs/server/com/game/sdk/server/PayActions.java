/*
 * Part of the SDK server stand-in (see SdkServer): the actions of one area of the SDK.
 * Payment (ChargeActivity, AlipayActivity, NowPayActivity, PtbActivity, GameCurrencyActivity).
 * Orders go to server.orders. Alipay and IpayNow orders stay unpaid (status 0): no payment provider
 * exists here to notify their paid state. Currency payments are paid at once, or fail (status 2)
 * when the balance is short.
 */
package com.game.sdk.server;

import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActions {
	/** 1 人民币 = 10 饭团, the rate the SDK charges at. */
	static final int RATE = 10;
	private final SdkServer server;
	/** The Alipay merchant: partner id, seller, and the key pair its orders are signed with. */
	public final String partner = "2088" + digits(12), seller = "pay@yxf.example";
	public final KeyPair alipayKeys;
	/** IpayNow merchant per gameid: {appId, md5 key}. */
	public final Map<String, String[]> nowpay = new HashMap<>();
	/** Alipay tokens issued by getAlipayInfo: token -> userid (one order each). */
	public final Map<String, String> tokens = new HashMap<>();

	PayActions(SdkServer server) {
		this.server = server;
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			alipayKeys = gen.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts this area's actions into server.actions (outer keys) and server.paths (URLs). */
	void register() {
		server.actions.put("getWxInfo", this::getWxInfo);
		server.actions.put("getAlipayInfo", this::getAlipayInfo);
		server.actions.put("goAlipay", this::goAlipay);
		server.paths.put("/sdk/nowpay/nowpay.php", this::nowpay);
		server.paths.put("/sdk/ttbpay/ttbnew.php", in -> currency(in, "ptb", "ttb", "通用饭团"));
		server.paths.put("/sdk/gamepay/gamePay.php", in -> currency(in, "yxb", "yxb", "专用饭团"));
	}

	/** Empties this area's state (SdkServer.reset). */
	void reset() {
		tokens.clear();
	}

	/** The signature nowpay.php gives a pre-sign string of that game: md5(preSign&key). */
	public String nowpaySign(String gameid, String preSign) {
		return md5(preSign + "&" + merchant(gameid)[1]);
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
		SdkServer.Account a = server.byUserid(in.optString("userid"));
		return a != null && a.memkey.equals(in.optString("memkey")) ? a : null;
	}

	private SdkServer.Order order(String orderid, SdkServer.Account a, String gameid, String paytype,
			String productname, int money, boolean recharge, int status) {
		SdkServer.Order o = new SdkServer.Order();
		o.orderid = orderid;
		o.username = a.username;
		o.gameid = gameid;
		o.paytype = paytype;
		o.productname = productname;
		o.money = money;
		o.recharge = recharge;
		o.status = status;
		o.time = String.valueOf(System.currentTimeMillis() / 1000);
		server.orders.add(o);
		return o;
	}

	private boolean known(String orderid) {
		for (SdkServer.Order o : server.orders) {
			if (o.orderid.equals(orderid)) {
				return true;
			}
		}
		return false;
	}

	/** getWxInfo -> {code, appid: the game's IpayNow app id, msg} */
	JSONObject getWxInfo(JSONObject in) throws JSONException {
		if (!server.games.containsKey(in.optString("gameid"))) {
			return reply(0, "游戏不存在");
		}
		if (user(in) == null) {
			return reply(-1, "用户验证失败");
		}
		return reply(1, "").put("appid", merchant(in.optString("gameid"))[0]);
	}

	/** getAlipayInfo -> {code, partner, seller_email, private_key, token, msg} */
	JSONObject getAlipayInfo(JSONObject in) throws JSONException {
		if (!"zfb".equals(in.optString("type")) || !server.games.containsKey(in.optString("gameid"))) {
			return reply(0, "参数错误");
		}
		SdkServer.Account a = user(in);
		if (a == null) {
			return reply(-1, "用户验证失败");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a.userid);
		return reply(1, "").put("partner", partner).put("seller_email", seller).put("token", token)
				.put("private_key", Base64.getEncoder().encodeToString(alipayKeys.getPrivate().getEncoded()));
	}

	/** goAlipay: records the unpaid order -> {code, pay: "true", msg} */
	JSONObject goAlipay(JSONObject in) throws JSONException {
		String userid = tokens.remove(in.optString("token"));
		if (userid == null || !userid.equals(in.optString("userid"))) {
			return reply(-1, "订单已失效");
		}
		String orderid = in.optString("orderid");
		if (in.optInt("amount") <= 0 || orderid.isEmpty() || known(orderid)
				|| !server.games.containsKey(in.optString("gameid"))) {
			return reply(0, "订单错误");
		}
		order(orderid, server.byUserid(userid), in.optString("gameid"), "支付宝", in.optString("productname"),
				in.optInt("amount"), true, 0);
		return reply(1, "").put("pay", "true");
	}

	/**
	 * nowpay.php {a: type, b: money, c: username, d: roleid, e: serverid, f: gameid, g: orderid,
	 * h: imei, i: appid, j: agent, k: productname, l: productdesc, m: fcallbackurl, n: attach,
	 * o: preSign} -> {a: code, b: the signature, or the message}
	 */
	JSONObject nowpay(JSONObject in) throws JSONException {
		SdkServer.Account a = server.accounts.get(in.optString("c"));
		String gameid = in.optString("f"), orderid = in.optString("g"), pre = "&" + in.optString("o") + "&";
		if (a == null) {
			return new JSONObject().put("a", -1).put("b", "用户不存在");
		}
		if (!"weixin".equals(in.optString("a")) || !server.games.containsKey(gameid) || in.optInt("b") <= 0
				|| orderid.isEmpty() || known(orderid) || !pre.contains("&mhtOrderNo=" + orderid + "&")
				|| !pre.contains("&mhtOrderAmt=" + in.optInt("b") * 100 + "&")
				|| !pre.contains("&appId=" + merchant(gameid)[0] + "&")) {
			return new JSONObject().put("a", 0).put("b", "订单错误");
		}
		order(orderid, a, gameid, "微信", in.optString("k"), in.optInt("b"), true, 0);
		return new JSONObject().put("a", 1).put("b", nowpaySign(gameid, in.optString("o")));
	}

	/**
	 * ttbnew.php / gamePay.php {a: type, b: amount, c: imeil, d: appid, e: agent, f: username,
	 * g: roleid, h: serverid, i: gameid, j: productname, k: productdesc, l: attach, m: sign}
	 * -> {a: code, b: orderid, c: msg}. The sign is md5 of the string PtbActivity and
	 * GameCurrencyActivity build ("type=ptb&<key>=..&memkey=<the user's memkey>").
	 */
	private JSONObject currency(JSONObject in, String type, String key, String name) throws JSONException {
		SdkServer.Account a = server.accounts.get(in.optString("f"));
		String gameid = in.optString("i");
		int amount = in.optInt("b");
		if (a == null) {
			return new JSONObject().put("a", -1).put("c", "用户不存在");
		}
		String signed = "type=ptb&" + key + "=" + amount + "&imeil=" + enc(in.optString("c"))
				+ "&appid=" + in.optString("d") + "&agent=" + enc(in.optString("e"))
				+ "&username=" + enc(a.username) + "&roleid=" + enc(in.optString("g"))
				+ "&serverid=" + enc(in.optString("h")) + "&gameid=" + gameid
				+ "&productname=" + enc(in.optString("j")) + "&productdesc=" + enc(in.optString("k"))
				+ "&attach=" + enc(in.optString("l")) + "&memkey=" + enc(a.memkey);
		if (!type.equals(in.optString("a")) || !server.games.containsKey(gameid) || amount <= 0
				|| !md5(signed).equals(in.optString("m"))) {
			return new JSONObject().put("a", 0).put("c", "签名错误");
		}
		Integer yxb = a.yxb.get(gameid);
		int balance = "ptb".equals(type) ? a.ptb : yxb == null ? 0 : yxb;
		String orderid = System.currentTimeMillis() + digits(4);
		if (balance < amount) {
			order(orderid, a, gameid, name, in.optString("j"), amount / RATE, false, 2);
			return new JSONObject().put("a", -3).put("b", orderid).put("c", "余额不足");
		}
		if ("ptb".equals(type)) {
			a.ptb -= amount;
		} else {
			a.yxb.put(gameid, balance - amount);
		}
		order(orderid, a, gameid, name, in.optString("j"), amount / RATE, false, 1);
		return new JSONObject().put("a", 1).put("b", orderid).put("c", "支付成功");
	}

	private static String enc(String v) {
		try {
			return URLEncoder.encode(v, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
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
