/*
 * Stand-in for the channel aggregator framework that loads this adapter (not this project's; no
 * registry serves it): only the members the adapter uses.
 */
package com.belsanex.cn.ganga.base;

import android.content.Context;

public abstract class Charger {
	private static int sequence;

	public abstract void pay(Context context, PayInfo payInfo);

	public abstract void charge(Context context, PayInfo payInfo);

	/** Creates the order as the aggregator's order server would, and answers through doAfter. */
	public void createOrder(Context context, PayInfo payInfo, DoAfter doAfter, Object extra) {
		if (payInfo.unitPrice <= 0 || payInfo.defaultCount <= 0) {
			doAfter.afterFailed("{\"code\":-1,\"msg\":\"invalid price or count\"}", null);
			return;
		}
		String orderId = System.currentTimeMillis() + String.format("%04d", ++sequence % 10000)
				+ (payInfo.isCharge ? "C" : "P") + (payInfo.unitPrice * payInfo.defaultCount);
		doAfter.afterSuccess(new SFOrder(orderId));
	}
}
