package com.game.sdk.domain;

/**
 * 支付结果（回调给游戏）
 */
public class PayResult {
	private int code;
	private String msg;
	private int money;

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	@Override
	public String toString() {
		return "PayResult [code=" + code + ", msg=" + msg + ", money=" + money
				+ "]";
	}
}
