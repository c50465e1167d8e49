/*
 * Stand-in for the channel aggregator framework that loads this adapter (not this project's; no
 * registry serves it): only the members the adapter uses.
 */
package com.belsanex.cn.ganga.base;

public interface DoAfter {
	void afterSuccess(SFOrder sfOrder);

	void afterFailed(String resultJsonString, Exception e);
}
