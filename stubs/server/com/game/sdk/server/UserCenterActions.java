/*
 * Part of the SDK server stand-in (see SdkServer): the actions of one area of the SDK.
 * User center (password, records, phone and e-mail binding, avatar upload).
 */
package com.game.sdk.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActions {
	/** Orders per page of the records lists. */
	public static final int PAGE_SIZE = 10;
	static final String UPLOAD = "/sdk/cyfloatapi/user_upload_file.php", AVATARS = "/sdk/avatar/";

	private final SdkServer server;
	/** E-mail codes issued: sessionid -> {email, code}. */
	public final Map<String, String[]> emailCodes = new HashMap<>();
	/** Uploaded avatars: userid -> picture bytes (served at AVATARS + userid). */
	public final Map<String, byte[]> avatars = new HashMap<>();

	UserCenterActions(SdkServer server) {
		this.server = server;
	}

	/** Puts this area's actions into server.actions (outer keys) and server.paths (URLs). */
	void register() {
		// The upload is multipart and the pictures raw bytes: handlers of their own.
		server.raw.put(UPLOAD, this::upload);
		server.raw.put(AVATARS, this::avatar);
		server.actions.put("userModifyPwd", this::userModifyPwd);
		server.actions.put("userRecharge", in -> records(in, true, in.optInt("status")));
		server.actions.put("payRecords", in -> records(in, false, in.optInt("type")));
		server.actions.put("userBindMob", this::userBindMob);
		server.actions.put("getEmailCode", this::getEmailCode);
		server.actions.put("userBindEmail", this::userBindEmail);
	}

	/** Empties this area's state (SdkServer.reset). */
	void reset() {
		emailCodes.clear();
		avatars.clear();
	}

	private static JSONObject reply(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/** {username, appid, oldPwd, newPwd} */
	JSONObject userModifyPwd(JSONObject in) throws JSONException {
		SdkServer.Account a = server.accounts.get(in.optString("username"));
		if (a == null) {
			return reply(-1, "用户不存在");
		}
		if (!a.password.equals(in.optString("oldPwd"))) {
			return reply(0, "原密码不正确");
		}
		if (!in.optString("newPwd").matches("[A-Za-z0-9]{6,16}")) {
			return reply(0, "密码只能由6至16位英文或数字组成");
		}
		a.password = in.optString("newPwd");
		return reply(1, "修改密码成功");
	}

	/**
	 * userRecharge {username, logintime, appid, status, sign, page} -> rechargesList;
	 * payRecords {username, appid, type, page} -> records. Newest first, PAGE_SIZE a page.
	 */
	JSONObject records(JSONObject in, boolean recharge, int status) throws JSONException {
		SdkServer.Account a = server.accounts.get(in.optString("username"));
		if (a == null) {
			return reply(-1, "用户不存在");
		}
		if (recharge && !a.memkey.equals(in.optString("sign"))) {
			return reply(-2, "登录已失效，请重新登录");
		}
		JSONArray list = new JSONArray();
		int skip = (Math.max(in.optInt("page"), 1) - 1) * PAGE_SIZE;
		for (int i = server.orders.size() - 1; i >= 0 && list.length() < PAGE_SIZE; i--) {
			SdkServer.Order o = server.orders.get(i);
			if (o.recharge == recharge && o.status == status && a.username.equals(o.username) && skip-- <= 0) {
				list.put(new JSONObject().put("orderid", o.orderid).put("amount", String.valueOf(o.money))
						.put("status", String.valueOf(o.status)).put("create_time", o.time).put("payname", o.paytype));
			}
		}
		return reply(1, "").put(recharge ? "rechargesList" : "records", list);
	}

	/** {username, appid, sessionid, mobile, smscode, userpwd, unbund "0" bind / "1" unbind, device} */
	JSONObject userBindMob(JSONObject in) throws JSONException {
		SdkServer.Account a = server.accounts.get(in.optString("username"));
		if (a == null || !a.password.equals(in.optString("userpwd"))) {
			return reply(0, "账号或密码不正确");
		}
		boolean unbind = "1".equals(in.optString("unbund"));
		String phone = unbind ? a.phone : in.optString("mobile");
		if (!server.checkSms(in.optString("sessionid"), phone, in.optString("smscode"))) {
			return reply(0, "验证码错误");
		}
		if (!unbind && server.byPhone(phone) != null) {
			return reply(0, "该手机号已被绑定");
		}
		server.smsCodes.remove(in.optString("sessionid"));
		a.phone = unbind ? "" : phone;
		return reply(1, unbind ? "解绑成功" : "绑定成功");
	}

	/** {username, appid, email, unbund 0 bind / 1 unbind, operatetype} -> {email, sessionid} */
	JSONObject getEmailCode(JSONObject in) throws JSONException {
		SdkServer.Account a = server.accounts.get(in.optString("username"));
		String email = in.optString("email");
		if (a == null) {
			return reply(-1, "用户不存在");
		}
		if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			return reply(0, "邮箱错误");
		}
		if (in.optInt("unbund") == 1 ? !email.equals(a.email) : byEmail(email) != null) {
			return reply(0, in.optInt("unbund") == 1 ? "邮箱与账号不符" : "该邮箱已被绑定");
		}
		String sessionid = UUID.randomUUID().toString().replace("-", "");
		String code = String.format("%06d", new Random().nextInt(1000000));
		emailCodes.put(sessionid, new String[] { email, code });
		System.out.println("[SdkServer] e-mail to " + email + ": " + code);
		return reply(1, "").put("email", email).put("sessionid", sessionid);
	}

	/** {username, appid, sessionid, emailcode, email, userpwd, unbund "0" bind / "1" unbind} */
	JSONObject userBindEmail(JSONObject in) throws JSONException {
		SdkServer.Account a = server.accounts.get(in.optString("username"));
		if (a == null || !a.password.equals(in.optString("userpwd"))) {
			return reply(0, "账号或密码不正确");
		}
		boolean unbind = "1".equals(in.optString("unbund"));
		String email = unbind ? a.email : in.optString("email");
		String[] sent = emailCodes.get(in.optString("sessionid"));
		if (sent == null || !sent[0].equals(email) || !sent[1].equals(in.optString("emailcode"))) {
			return reply(0, "验证码错误");
		}
		emailCodes.remove(in.optString("sessionid"));
		a.email = unbind ? "" : email;
		return reply(1, unbind ? "解绑成功" : "绑定成功");
	}

	/** The last e-mail code sent to an address (no mailbox exists here: tests read it from the stand-in). */
	public synchronized String emailCode(String email) {
		String code = null;
		for (String[] sent : emailCodes.values()) {
			if (sent[0].equals(email)) {
				code = sent[1];
			}
		}
		return code;
	}

	private SdkServer.Account byEmail(String email) {
		for (SdkServer.Account a : server.accounts.values()) {
			if (email.equals(a.email)) {
				return a;
			}
		}
		return null;
	}

	// ---- avatar upload: a multipart POST, and the pictures served back ----

	/** multipart {username, userid, appid, uploadfile} -> gzip'd {code, userIcon, msg} */
	private void upload(HttpExchange ex) throws IOException {
		JSONObject out;
		try {
			Map<String, byte[]> parts = multipart(ex);
			String username = part(parts, "username"), userid = part(parts, "userid");
			byte[] picture = parts.get("uploadfile");
			synchronized (server) {
				SdkServer.Account a = server.accounts.get(username);
				if (a == null || !a.userid.equals(userid)) {
					out = reply(-1, "用户不存在");
				} else if (picture == null || picture.length == 0) {
					out = reply(0, "请选择图片");
				} else {
					avatars.put(userid, picture);
					out = reply(1, "上传成功").put("userIcon", icon(userid));
				}
			}
			System.out.println("[SdkServer] " + UPLOAD + " " + parts.keySet() + " -> " + out);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(buf)) {
			gzip.write(out.toString().getBytes("UTF-8"));
		}
		send(ex, 200, buf.toByteArray());
	}

	/** The address of the avatar last uploaded for userid, or "" when none was. */
	String icon(String userid) {
		byte[] picture = avatars.get(userid);
		return picture == null ? "" : server.url() + AVATARS + userid + "?v=" + Integer.toHexString(java.util.Arrays.hashCode(picture));
	}

	/** GET AVATARS + userid: the picture last uploaded. */
	private void avatar(HttpExchange ex) throws IOException {
		byte[] picture;
		synchronized (server) {
			picture = avatars.get(ex.getRequestURI().getPath().substring(AVATARS.length()));
		}
		send(ex, picture == null ? 404 : 200, picture == null ? new byte[0] : picture);
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static String part(Map<String, byte[]> parts, String name) throws IOException {
		return parts.containsKey(name) ? new String(parts.get(name), "UTF-8") : "";
	}

	/** The parts of a multipart/form-data body, by field name. */
	private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		Map<String, byte[]> parts = new HashMap<>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		InputStream body = ex.getRequestBody();
		byte[] chunk = new byte[8192];
		for (int n; (n = body.read(chunk)) != -1;) {
			in.write(chunk, 0, n);
		}
		// ISO-8859-1 keeps one char per byte, so the picture's bytes survive the split.
		String all = in.toString("ISO-8859-1");
		for (String part : all.split(java.util.regex.Pattern.quote("--" + type.substring(b + 9).replace("\"", "")), -1)) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes("ISO-8859-1"));
		}
		return parts;
	}
}
