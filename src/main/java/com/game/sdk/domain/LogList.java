package com.game.sdk.domain;

/**
 * 存号箱记录（已领取的礼包）
 */
public class LogList {
	public String code;// 激活码
	public String title;
}
