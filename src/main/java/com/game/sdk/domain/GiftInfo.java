package com.game.sdk.domain;

/**
 * 礼包信息
 */
public class GiftInfo {
	public String id;
	public String title;
	public String gameid;
	public String content;// 礼包内容
	public String method;// 使用方法
	public String starttime;
	public String endtime;
	public String total;
	public String remainGif;// 剩余数量
	public String showCode;
	public String activationCode;// 激活码
}
