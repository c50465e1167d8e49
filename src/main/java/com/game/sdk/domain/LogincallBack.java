package com.game.sdk.domain;

/**
 * 登录成功回调信息
 */
public class LogincallBack {
	public String username;
	public String userId;
	public long logintime;
	public String sign;

	@Override
	public String toString() {
		return "LogincallBack [username=" + username + ", userId=" + userId
				+ ", logintime=" + logintime + ", sign=" + sign + "]";
	}
}
