/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (an outside library no registry
 * serves): new PayTask(activity).pay(orderInfo), the members the code calls. No Alipay exists
 * here, so pay() answers "not paid": resultStatus 6001, the user left without paying, in Alipay's
 * "resultStatus={..};memo={..};result={..}" form. A test may set the answer of the next pay()
 * with PayTask.setNextResult(...) and read the order string it was given with
 * PayTask.getLastOrderInfo().
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** The answer when the user leaves without paying. */
	public static final String NOT_PAID = "resultStatus={6001};memo={用户中途取消};result={}";

	private static boolean hasNextResult;
	private static String nextResult;
	private static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/** Returns the result string; blocks the calling thread as the real one does while it pays. */
	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			lastOrderInfo = orderInfo;
			String result = hasNextResult ? nextResult : NOT_PAID;
			hasNextResult = false;
			nextResult = null;
			return result;
		}
	}

	/** The answer of the next pay() only (may be null); later calls answer NOT_PAID again. */
	public static synchronized void setNextResult(String result) {
		hasNextResult = true;
		nextResult = result;
	}

	/** The order string the last pay() was given, or null. */
	public static synchronized String getLastOrderInfo() {
		return lastOrderInfo;
	}
}
