package com.game.sdk.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String username;
	public String password;
	public String userid;
	public String agent;
	public String imeil;
	public String deviceinfo;
	public String phone;
	public String email;
	public String gameName;
	public String userIcon;

	/**
	 * 退出登录时提交的用户信息
	 */
	public JSONObject outInfoToJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("username", username);
			json.put("userid", userid);
			json.put("agent", agent);
			json.put("imei", imeil);
			json.put("deviceinfo", deviceinfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
