/*
 * Stand-in for the IpayNow plugin's com.ipaynow.plugin.manager.route.impl.ReceivePayResult (an
 * outside library no registry serves): the receiver of a payment's result.
 */
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
	void onIpaynowTransResult(ResponseParams params);
}
