/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone (an outside library no registry
 * serves): its platform name and its ShareParams, the members the code calls.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone {
	public static final String NAME = "QZone";

	public static class ShareParams extends Platform.ShareParams {
	}
}
