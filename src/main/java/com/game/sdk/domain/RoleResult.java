package com.game.sdk.domain;

/**
 * 提交角色信息的结果（回调给游戏）
 */
public class RoleResult {
	private int code;
	private String msg;

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "RoleResult [code=" + code + ", msg=" + msg + "]";
	}
}
