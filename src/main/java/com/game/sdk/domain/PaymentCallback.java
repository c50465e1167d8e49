package com.game.sdk.domain;

/**
 * 充值成功回调信息
 */
public class PaymentCallback {
	public int money;
	public String msg;

	@Override
	public String toString() {
		return "PaymentCallback [money=" + money + ", msg=" + msg + "]";
	}
}
