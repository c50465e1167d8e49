/*
 * Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo (an outside library no registry
 * serves): its platform name and its ShareParams, the members the code calls.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}
}
