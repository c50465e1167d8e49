package com.game.sdk.domain;

/**
 * 充值/消费记录
 */
public class Order {
	public String orderid;
	public String amount;
	public String status;
	public String create_time;
	public String paytype;
}
