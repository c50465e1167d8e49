/*
 * Runs a payment in two stages. pay and charge mark the request, keep it and the context in
 * fields, and ask the base Charger to create an order with this object as the DoAfter callback. On
 * success, startPay turns the price into a whole-yuan amount and opens the SDK pay screen with the
 * order id. On failure, the caller's payCallback receives the result string. Only one request is
 * held, so a new call made before the callback arrives replaces the fields that the callback
 * reads.
 */
package com.belsanex.cn.ganga.fan.stub;

import android.content.Context;

import com.belsanex.cn.ganga.base.Charger;
import com.belsanex.cn.ganga.base.DoAfter;
import com.belsanex.cn.ganga.base.PayInfo;
import com.belsanex.cn.ganga.base.SFMoney;
import com.belsanex.cn.ganga.base.SFOrder;
import com.belsanex.cn.ganga.fan.config.FanConfigHolder;

import java.math.BigDecimal;

public final class FanPayStub extends Charger implements DoAfter{
	private Context context;
	PayInfo payInfo;
	
	@Override
	public final void pay(Context context, PayInfo payInfo) {
		this.context = context;
		// isCharge is the only difference between pay and charge, and it is written into the
		// caller's PayInfo before the order is created.
		payInfo.isCharge = false;
		this.payInfo = payInfo;
		this.createOrder(context, payInfo, this, null);
	}

	@Override
	public final void charge(Context context, PayInfo payInfo) {
		this.context = context;
		payInfo.isCharge = true;
		this.payInfo = payInfo;
		this.createOrder(context, payInfo, this, null);
	}

	@Override
	public final void afterFailed(String resultJsonString, Exception e) {
		// With no payCallback set, a failure is dropped. The exception argument is never passed
		// on.
		if (payInfo.payCallback != null) {
			payInfo.payCallback.onFailed(resultJsonString);
		}
	}

	@Override
	public final void afterSuccess(SFOrder sfOrder) {

		if (payInfo.isCharge) {
			startPay(sfOrder);
		} else {
			startPay(sfOrder);
		}
	}
	

	private void startPay(SFOrder order) {
		// Multiplies the unit price by the count, then intValue keeps only the whole yuan. A total
		// of 12.5 yuan is sent as "12".
		SFMoney rmbPrice = SFMoney.createFromRMBFen(new BigDecimal(payInfo.unitPrice));
		SFMoney totalRmb = rmbPrice.multiply(new BigDecimal(payInfo.defaultCount));
		String amount =  totalRmb.valueOfRMBYuan().intValue()+"";
		// The uid and server come from the role data in the config, and the call relies on
		// FanActivityStub.onCreate having set sdkManager.
		String server = FanConfigHolder.getConfig().getRoleData().serverId;
		String uid = FanConfigHolder.getConfig().getRoleData().userId;
		FanActivityStub.sdkManager.showPay(context, uid, amount, server, payInfo.itemName,
				payInfo.itemName, order.orderId, new FanPayCallback(this));
	
	}

}
