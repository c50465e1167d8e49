package com.game.sdk.domain;

/**
 * 充值失败信息
 */
public class PaymentErrorMsg {
	public int code;
	public String msg;
	public int money;

	@Override
	public String toString() {
		return "PaymentErrorMsg [code=" + code + ", msg=" + msg + ", money="
				+ money + "]";
	}
}
