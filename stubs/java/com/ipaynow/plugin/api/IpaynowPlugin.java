/*
 * Stand-in for the IpayNow plugin's com.ipaynow.plugin.api.IpaynowPlugin (an outside library no
 * registry serves): getInstance().init(ctx) and setCallResultReceiver(r).pay(msg), the members the
 * code calls. No payment app exists here, so pay() answers "not paid": respCode "02" (cancelled),
 * delivered to the receiver on the main thread after pay() returns, as the plugin answers once its
 * screen closes. A test may set the answer of the next pay() with
 * IpaynowPlugin.setNextResult(respCode, errorCode, respMsg) and read the message it was given with
 * IpaynowPlugin.getLastPayMessage().
 */
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
	private static IpaynowPlugin instance;
	private static ResponseParams nextResult;
	private static String lastPayMessage;

	private ReceivePayResult receiver;

	public static synchronized IpaynowPlugin getInstance() {
		if (instance == null) {
			instance = new IpaynowPlugin();
		}
		return instance;
	}

	public IpaynowPlugin init(Context context) {
		return this;
	}

	public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
		this.receiver = receiver;
		return this;
	}

	public void pay(String payMessage) {
		final ResponseParams result;
		synchronized (IpaynowPlugin.class) {
			lastPayMessage = payMessage;
			if (nextResult != null) {
				result = nextResult;
				nextResult = null;
			} else {
				result = new ResponseParams();
				result.respCode = "02";
				result.errorCode = "";
				result.respMsg = "用户取消支付";
			}
		}
		final ReceivePayResult target = receiver;
		if (target != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					target.onIpaynowTransResult(result);
				}
			});
		}
	}

	/** The answer of the next pay() only; later calls answer "02" (cancelled) again. */
	public static synchronized void setNextResult(String respCode, String errorCode, String respMsg) {
		ResponseParams result = new ResponseParams();
		result.respCode = respCode;
		result.errorCode = errorCode;
		result.respMsg = respMsg;
		nextResult = result;
	}

	/** The message the last pay() was given, or null. */
	public static synchronized String getLastPayMessage() {
		return lastPayMessage;
	}
}
