package com.game.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.game.sdk.YXFAppService;
import com.game.sdk.domain.ResultCode;
import com.lidroid.xutils.util.LogUtils;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */
public class Util {

	private static final String TAG = "-----Util-----";

	/** 从 AndroidManifest 的 meta-data 读取 appid、gameid、agentid */
	public static void getGameAndAppId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			// 纯数字的值读出来是 Integer，统一转成字符串
			YXFAppService.appid = String.valueOf(data.get("appid"));
			YXFAppService.gameid = String.valueOf(data.get("gameid"));
			YXFAppService.agentid = String.valueOf(data.get("agentid"));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static boolean isEmail(String email) {
		return email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static boolean isPhone(String phone) {
		return phone.matches("^1[3-9]\\d{9}$");
	}

	/** true 不符合规则（6至16位英文或数字） */
	public static boolean isRule(String str) {
		return !str.matches("^[A-Za-z0-9]{6,16}$");
	}

	/** 一键注册：随机生成8位小写字母和数字 */
	public static String initNum() {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** 隐藏手机号中间四位 */
	public static String SpiltPhone(String phone) {
		return phone.substring(0, 3) + "****"
				+ phone.substring(phone.length() - 4);
	}

	/** 隐藏邮箱用户名前三位以后的部分 */
	public static String SpiltEmail(String email) {
		int at = email.indexOf("@");
		return email.substring(0, Math.min(3, at)) + "****"
				+ email.substring(at);
	}

	public static String getUserUa(Context context) {
		return System.getProperty("http.agent");
	}

	/** 刷新通用饭团余额 */
	public static void refreshTTB(final Context context) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				ResultCode result = getYXB(context);
				if (result != null && result.code == 1) {
					YXFAppService.ttb = result.ptb;
				} else if (result != null && result.code == -2) {
					YXFAppService.ttb = 0;
				}
				LogUtils.i(TAG + "通用饭团余额 = " + YXFAppService.ttb);
			}
		});
	}

	/** 刷新专用饭团余额 */
	public static void refreshYXB(final Context context) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				ResultCode result = getYXB(context);
				if (result != null && result.code == 1) {
					YXFAppService.yxb = result.yxb;
				} else if (result != null && result.code == -2) {
					YXFAppService.yxb = 0;
				}
				LogUtils.i(TAG + "专用饭团余额 = " + YXFAppService.yxb);
			}
		});
	}

	private static ResultCode getYXB(Context context) {
		JSONObject json = new JSONObject();
		try {
			json.put("a", YXFAppService.appid);
			json.put("b", YXFAppService.userinfo.username);
			json.put("c", YXFAppService.gameid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return GetDataImpl.getInstance(context).getYXB(json.toString());
	}
}
