package com.game.sdk.domain;

/**
 * 注册结果（回调给游戏）
 */
public class RegisterResult {
	private int code;
	private String msg;
	private String username;
	private String userId;
	private long logintime;
	private String sign;

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		return "RegisterResult [code=" + code + ", msg=" + msg + ", username="
				+ username + ", userId=" + userId + ", logintime=" + logintime
				+ ", sign=" + sign + "]";
	}
}
