/*
 * Stand-in for the IpayNow plugin's com.ipaynow.plugin.utils.PreSignMessageUtil (an outside
 * library no registry serves): the order fields the code sets, and the pre-sign string built from
 * them, which the merchant's server signs.
 */
package com.ipaynow.plugin.utils;

import java.util.Map;
import java.util.TreeMap;

public class PreSignMessageUtil {
	public String appId;
	public String mhtCharset;
	public String mhtCurrencyType;
	public String mhtOrderAmt;
	public String mhtOrderDetail;
	public String mhtOrderName;
	public String mhtOrderNo;
	public String mhtOrderStartTime;
	public String mhtOrderTimeOut;
	public String mhtOrderType;
	public String mhtReserved;
	public String notifyUrl;
	public String payChannelType;

	/** "key=value" pairs joined by "&", keys in alphabetical order, empty values left out. */
	public String generatePreSignMessage() {
		Map<String, String> fields = new TreeMap<String, String>();
		fields.put("appId", appId);
		fields.put("mhtCharset", mhtCharset);
		fields.put("mhtCurrencyType", mhtCurrencyType);
		fields.put("mhtOrderAmt", mhtOrderAmt);
		fields.put("mhtOrderDetail", mhtOrderDetail);
		fields.put("mhtOrderName", mhtOrderName);
		fields.put("mhtOrderNo", mhtOrderNo);
		fields.put("mhtOrderStartTime", mhtOrderStartTime);
		fields.put("mhtOrderTimeOut", mhtOrderTimeOut);
		fields.put("mhtOrderType", mhtOrderType);
		fields.put("mhtReserved", mhtReserved);
		fields.put("notifyUrl", notifyUrl);
		fields.put("payChannelType", payChannelType);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (field.getValue() == null || field.getValue().length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(field.getKey()).append('=').append(field.getValue());
		}
		return sb.toString();
	}
}
