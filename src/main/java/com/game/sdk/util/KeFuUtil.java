/*
 * Opens customer-service contact channels: a chat-app link, the dialer, the clipboard or the
 * browser. Each intent launch goes through start(), which shows a short failure toast when no app
 * can handle the intent.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;

/**
 * 客服联系方式：QQ 会话、拨号、复制微信公众号、打开网址
 */
public class KeFuUtil {
	private static final String TAG = "-----KeFuUtil-----";

	/** 打开与客服 QQ 的会话（需已安装 QQ） */
	public static void initQQ(Activity activity, String qq) {
		LogUtils.i(TAG + "QQ联系-----qq = " + qq);
		start(activity, new Intent(Intent.ACTION_VIEW,
				Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)),
				"请先安装QQ");
	}

	/** 打开拨号界面 */
	public static void initPhone(Activity activity, String phone) {
		LogUtils.i(TAG + "拨号联系-----phone = " + phone);
		// ACTION_DIAL only fills the number into the dialer; the user still has to place the call.
		start(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)),
				"无法拨号");
	}

	/** 复制公众号，到微信中搜索关注 */
	public static void initWeChat(Activity activity, String wechat) {
		LogUtils.i(TAG + "复制公众号-----wechat = " + wechat);
		ClipboardManager clipboardManager = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copying does not need another app, so this path skips start() and goes straight to the
		// copied toast.
		clipboardManager.setPrimaryClip(ClipData.newPlainText(null, wechat));
		Toast.makeText(activity, "公众号已复制，请在微信中搜索关注", Toast.LENGTH_SHORT).show();
	}

	/** 用浏览器打开网址 */
	public static void initNet(Activity activity, String net) {
		LogUtils.i(TAG + "联系网址-----net = " + net);
		String url = net.startsWith("http://") || net.startsWith("https://") ? net
				: "http://" + net;
		start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "无法打开网址");
	}

	private static void start(Activity activity, Intent intent, String failTip) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, failTip, Toast.LENGTH_SHORT).show();
		}
	}
}
