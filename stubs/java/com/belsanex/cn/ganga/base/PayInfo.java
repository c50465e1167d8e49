/*
 * Stand-in for the channel aggregator framework that loads this adapter (not this project's; no
 * registry serves it): only the members the adapter uses.
 */
package com.belsanex.cn.ganga.base;

public class PayInfo {
	/** Price of one item in fen. */
	public int unitPrice;
	public int defaultCount = 1;
	public String itemName;
	public boolean isCharge;
	public PayCallback payCallback;

	/** How the aggregator hears the payment's outcome. */
	public interface PayCallback {
		void onSuccess(String msg);

		void onFailed(String msg);
	}
}
