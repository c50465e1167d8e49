/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments (an outside library no registry
 * serves): its platform name and its ShareParams, the members the code calls.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {
	public static final String NAME = "WechatMoments";

	public static class ShareParams extends Platform.ShareParams {
	}
}
