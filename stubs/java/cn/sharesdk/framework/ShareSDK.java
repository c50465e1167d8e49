/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (an outside library no registry serves):
 * initSDK and getPlatform, the members the code calls. Each platform it hands out answers a share
 * the way a platform without its client app does (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/** Nothing to set up: the stand-in has no app keys or platform clients to register. */
	public static void initSDK(Context ctx) {
	}

	/** The platform registered under name (QQ.NAME, Wechat.NAME, ...). */
	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
