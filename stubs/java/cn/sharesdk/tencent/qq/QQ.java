/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ (an outside library no registry
 * serves): its platform name and its ShareParams, the members the code calls.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ {
	public static final String NAME = "QQ";

	public static class ShareParams extends Platform.ShareParams {
	}
}
