package com.belsanex.cn.ganga.fan.stub;

import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallback;
import com.game.sdk.domain.PaymentErrorMsg;

public final class FanPayCallback implements OnPaymentListener {
	private FanPayStub stub;

	public FanPayCallback(FanPayStub stub) {
		this.stub = stub;
	}

	@Override
	public void paymentSuccess(PaymentCallback callback) {
		if (stub.payInfo.payCallback != null) {
			stub.payInfo.payCallback.onSuccess(callback.msg);
		}
	}

	@Override
	public void paymentError(PaymentErrorMsg errorMsg) {
		if (stub.payInfo.payCallback != null) {
			stub.payInfo.payCallback.onFailed(errorMsg.msg);
		}
	}
}
