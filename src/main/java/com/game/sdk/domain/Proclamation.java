package com.game.sdk.domain;

import java.io.Serializable;

/**
 * 公告
 */
public class Proclamation implements Serializable {
	private static final long serialVersionUID = 1L;
	public String proid;
	public String title;
	public String popup;
	public String content;
	public String createtime;
	public String type;
}
