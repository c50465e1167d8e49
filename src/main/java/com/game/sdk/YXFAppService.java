package com.game.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.game.sdk.domain.DesDeclaration;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.Proclamation;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.util.Util;
import com.lidroid.xutils.util.LogUtils;

/**
 * SDK服务：静态字段保存会话信息；登录或饭团支付后（extra login_success）刷新余额
 */
public class YXFAppService extends Service {

	private static final String TAG = "-----YXFAppService-----";
	public static String appid;
	public static String gameid;
	public static String agentid;
	public static UserInfo userinfo;
	public static LogincallBack logincallBack;
	public static boolean isLogin = false;
	public static String ptbkey;
	public static DeviceMsg dm;
	public static Proclamation proclation;
	public static boolean share = false;
	public static String wechat_key;
	public static int ttb;// 通用饭团
	public static int yxb;// 专用饭团
	public static int ttbrate = 10;// 1人民币兑换通用饭团数
	public static String service_qq;
	public static String service_tel;
	public static String wechat;
	public static String bbs_url;
	public static DesDeclaration desDeclaration;
	public static String keyValue;
	public static String iv;
	public static String k;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null
				&& "login_success".equals(intent.getStringExtra("login_success"))) {
			LogUtils.i(TAG + "刷新余额");
			Util.refreshTTB(this);
			Util.refreshYXB(this);
		}
		return START_NOT_STICKY;
	}
}
