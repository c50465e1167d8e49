/*
 * Part of the SDK server stand-in (see SdkServer): the actions of one area of the SDK.
 * Login, registration and password recovery (LoginActivity, TelLoginActivity, ChooseUserActivity, RegisterActivity, the password-recovery screens).
 * SMS codes come from SdkServer.getMobileSms; a password-reset e-mail is printed and kept in mails.
 */
package com.game.sdk.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActions {
	private static final String RULE = "[A-Za-z0-9]{6,16}";
	private final SdkServer server;
	/** Password-reset e-mails sent: {address, text}. */
	public final List<String[]> mails = new ArrayList<>();

	LoginActions(SdkServer server) {
		this.server = server;
	}

	/** Puts this area's actions into server.actions (outer keys) and server.paths (URLs). */
	void register() {
		server.actions.put("loginAccount", this::loginAccount);
		server.actions.put("userLogin", this::userLogin);
		server.actions.put("smsLogin", this::smsLogin);
		server.actions.put("mobileRegister", this::mobileRegister);
		server.actions.put("userAndOneRegister", this::userAndOneRegister);
		server.actions.put("forgetPwd", this::forgetPwd);
		server.actions.put("getUserPwd", this::getUserPwd);
	}

	/** Empties this area's state (SdkServer.reset). */
	void reset() {
		mails.clear();
	}

	private static JSONObject reply(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/** The accounts a login name stands for: the one of that name, else those bound to that phone or e-mail. */
	private List<SdkServer.Account> find(String account) {
		List<SdkServer.Account> found = new ArrayList<>();
		if (server.accounts.containsKey(account)) {
			found.add(server.accounts.get(account));
			return found;
		}
		for (SdkServer.Account a : server.accounts.values()) {
			if (!account.isEmpty() && (account.equals(a.phone) || account.equalsIgnoreCase(a.email))) {
				found.add(a);
			}
		}
		return found;
	}

	/**
	 * {account, password, appid}: the accounts behind a name, phone or e-mail, each with the typed password
	 * (userLogin checks it). {account, sessionid, smscode}: the accounts bound to that phone, once the code is right;
	 * code -1 when no account is bound to it.
	 */
	JSONObject loginAccount(JSONObject in) throws JSONException {
		String account = in.optString("account");
		boolean sms = in.has("smscode");
		if (sms && !server.checkSms(in.optString("sessionid"), account, in.optString("smscode"))) {
			return reply(0, "验证码错误");
		}
		List<SdkServer.Account> found = find(account);
		if (found.isEmpty()) {
			return reply(-1, sms ? "该手机号未绑定账号" : "账号不存在");
		}
		JSONArray list = new JSONArray();
		for (SdkServer.Account a : found) {
			list.put(new JSONObject().put("username", a.username)
					.put("password", sms ? a.password : in.optString("password")));
		}
		return reply(1, "").put("userList", list);
	}

	/** A logged-in session, in the names userLogin, smsLogin and Register read (time under timeKey). */
	private JSONObject session(SdkServer.Account a, String gameid, String timeKey, String msg) throws JSONException {
		a.online = true;
		SdkServer.Game g = server.games.get(gameid);
		return reply(1, msg).put("username", a.username).put("userid", a.userid).put("memkey", a.memkey)
				.put("sign", a.memkey).put(timeKey, System.currentTimeMillis() / 1000).put("mobile", a.phone)
				.put("email", a.email).put("gameName", g == null ? "" : g.gameName).put("usericon", server.userCenter.icon(a.userid));
	}

	JSONObject userLogin(JSONObject in) throws JSONException {
		SdkServer.Account a = server.accounts.get(in.optString("username"));
		if (a == null) {
			return reply(-1, "账号不存在");
		}
		if (!a.password.equals(in.optString("password"))) {
			return reply(-2, "密码错误");
		}
		return session(a, in.optString("gameid"), "login_time", "登录成功");
	}

	/** Logs in a phone that has no account yet: creates one bound to it and returns its password. */
	JSONObject smsLogin(JSONObject in) throws JSONException {
		String phone = in.optString("mobile");
		if (!server.checkSms(in.optString("sessionid"), phone, in.optString("smscode"))) {
			return reply(0, "验证码错误");
		}
		if (server.byPhone(phone) != null) {
			return reply(0, "该手机号已绑定账号");
		}
		String name;
		do {
			name = "yx" + random(6);
		} while (server.accounts.containsKey(name));
		SdkServer.Account a = server.addAccount(name, random(8));
		a.phone = phone;
		return session(a, in.optString("gameid"), "login_time", "登录成功").put("password", a.password);
	}

	private static String random(int n) {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		Random r = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(chars.charAt(r.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** Registers the phone as the account name, once its code (sent for operatetype 0) is right. */
	JSONObject mobileRegister(JSONObject in) throws JSONException {
		String phone = in.optString("mobile");
		if (!server.checkSms(in.optString("sessionid"), phone, in.optString("smscode"))) {
			return reply(0, "验证码错误");
		}
		if (server.byPhone(phone) != null || server.accounts.containsKey(phone)) {
			return reply(0, "该手机号已被注册");
		}
		if (!in.optString("password").matches(RULE)) {
			return reply(0, "密码只能由6至16位英文或数字组成");
		}
		SdkServer.Account a = server.addAccount(phone, in.optString("password"));
		a.phone = phone;
		return session(a, in.optString("gameid"), "reg_time", "注册成功");
	}

	/** Registration by user name, and the one-key registration (the client makes up name and password). */
	JSONObject userAndOneRegister(JSONObject in) throws JSONException {
		String name = in.optString("username");
		if (!name.matches(RULE) || !in.optString("password").matches(RULE)) {
			return reply(0, "用户名和密码只能由6至16位英文或数字组成");
		}
		if (server.accounts.containsKey(name)) {
			return reply(0, "用户名已存在");
		}
		return session(server.addAccount(name, in.optString("password")), in.optString("gameid"), "reg_time", "注册成功");
	}

	/** The phone and e-mail bound to an account, for password recovery. */
	JSONObject forgetPwd(JSONObject in) throws JSONException {
		SdkServer.Account a = server.accounts.get(in.optString("username").toLowerCase());
		if (a == null) {
			return reply(-1, "账号不存在");
		}
		return reply(1, "").put("mobile", a.phone).put("email", a.email);
	}

	/** For a known appid, type mobile: resets the password once the code (operatetype 4) is right; type email: sends the reset e-mail. */
	JSONObject getUserPwd(JSONObject in) throws JSONException {
		SdkServer.Account a = server.accounts.get(in.optString("username"));
		if (a == null) {
			return reply(-1, "账号不存在");
		}
		if (server.games.values().stream().noneMatch(g -> g.appid.equals(in.optString("appid")))) {
			return reply(0, "应用不存在");
		}
		if ("email".equals(in.optString("type"))) {
			if (a.email.isEmpty() || !a.email.equalsIgnoreCase(in.optString("email"))) {
				return reply(0, "邮箱与账号不符");
			}
			String text = "您好，" + a.username + "：您申请了找回密码，请按本邮件的提示重设密码。";
			mails.add(new String[] { a.email, text });
			System.out.println("[SdkServer] mail to " + a.email + ": " + text);
			return reply(1, "邮件已发送").put("email", a.email);
		}
		if (a.phone.isEmpty() || !a.phone.equals(in.optString("mobile"))) {
			return reply(0, "手机号与账号不符");
		}
		if (!server.checkSms(in.optString("sessionid"), a.phone, in.optString("smscode"))) {
			return reply(0, "验证码错误");
		}
		if (!in.optString("newpwd").matches(RULE)) {
			return reply(0, "密码只能由6至16位英文或数字组成");
		}
		a.password = in.optString("newpwd");
		return reply(1, "密码修改成功，请重新登录");
	}
}
