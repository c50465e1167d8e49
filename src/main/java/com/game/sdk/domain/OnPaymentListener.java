package com.game.sdk.domain;

/**
 * 充值结果监听
 */
public interface OnPaymentListener {

	void paymentSuccess(PaymentCallback callbackInfo);

	void paymentError(PaymentErrorMsg errorMsg);
}
