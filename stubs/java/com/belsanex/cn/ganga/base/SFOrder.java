/*
 * Stand-in for the channel aggregator framework that loads this adapter (not this project's; no
 * registry serves it): only the members the adapter uses.
 */
package com.belsanex.cn.ganga.base;

public class SFOrder {
	public String orderId;

	public SFOrder(String orderId) {
		this.orderId = orderId;
	}
}
