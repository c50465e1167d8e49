/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat (an outside library no registry
 * serves): its platform name and its ShareParams, the members the code calls.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {
	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
	}
}
