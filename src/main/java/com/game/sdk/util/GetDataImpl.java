package com.game.sdk.util;

import android.content.Context;

import com.game.sdk.YXFAppService;
import com.game.sdk.domain.ResultCode;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求：把调用方的JSON以POST发给对应的地址，服务器返回gzip压缩的JSON，
 * 用ResultCode对应的方法解析；网络失败返回null
 */
public class GetDataImpl {

	private static final String TAG = "-----GetDataImpl-----";
	private static final int TIME_OUT = 15000;
	private static GetDataImpl instance;

	private GetDataImpl() {
	}

	public static synchronized GetDataImpl getInstance(Context context) {
		if (instance == null) {
			instance = new GetDataImpl();
		}
		return instance;
	}

	/** 解压gzip数据 */
	public static String unzip(InputStream in) {
		try {
			GZIPInputStream gzip = new GZIPInputStream(in);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = gzip.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			gzip.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** POST请求，返回服务器的JSON；失败返回null */
	private JSONObject post(String url, String json) {
		LogUtils.i(TAG + "请求 " + url + " -----json = " + json);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.i(TAG + "请求失败-----responseCode = " + conn.getResponseCode());
				return null;
			}
			String str = unzip(conn.getInputStream());
			LogUtils.i(TAG + "返回-----str = " + str);
			return str == null ? null : new JSONObject(str);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/** 按参数顺序以 a,b,c... 为键组成JSON */
	private String letters(Object... args) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < args.length; i++) {
				json.put(String.valueOf((char) ('a' + i)), args[i]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public ResultCode userLogin(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.userLogin(reply);
		return code;
	}

	public ResultCode loginAccount(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.loginAccount(reply);
		return code;
	}

	public ResultCode smsLogin(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.smsLogin(reply);
		return code;
	}

	public ResultCode Register(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.Register(reply);
		return code;
	}

	public ResultCode getMobileSms(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.getMobileSms(reply);
		return code;
	}

	public ResultCode getEmailCode(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.getEmailCode(reply);
		return code;
	}

	/** 绑定/解绑邮箱，返回 code,msg */
	public ResultCode EmailBound(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.PhoneBound(reply);
		return code;
	}

	public ResultCode PhoneBound(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.PhoneBound(reply);
		return code;
	}

	public ResultCode ForGetPas(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.ForGetJson(reply);
		return code;
	}

	public ResultCode getUserPwdMobile(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.getUserPwdMobile(reply);
		return code;
	}

	public ResultCode getUserPwdEmail(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.getUserPwdEmail(reply);
		return code;
	}

	public ResultCode EditPas(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.EditPas(reply);
		return code;
	}

	public ResultCode Record(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.Record(reply);
		return code;
	}

	public ResultCode payRecords(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.payRecords(reply);
		return code;
	}

	public ResultCode Gift(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.GiftList(reply);
		return code;
	}

	public ResultCode GiftContent(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.GiftContent(reply);
		return code;
	}

	public ResultCode GiftContent2(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.GiftContent2(reply);
		return code;
	}

	/** 公告列表 */
	public ResultCode Proclamation(String json) {
		JSONObject reply = post(Constants.URL_USERPROCLAMATION, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.Proclamation(reply);
		return code;
	}

	public ResultCode userViewNotice(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.userViewNotice(reply);
		return code;
	}

	public ResultCode redNotices(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.redNotices(reply);
		return code;
	}

	public ResultCode popupNotice(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.popupNotice(reply);
		return code;
	}

	/** 提交角色信息 */
	public ResultCode getUserGameInfo(String json) {
		JSONObject reply = post(Constants.GET_USER_GAMEINFO, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.getUserGameInfo(reply);
		return code;
	}

	public ResultCode userShare(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.userShare(reply);
		return code;
	}

	public ResultCode shareLink(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.shareLink(reply);
		return code;
	}

	public ResultCode getWxInfo(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.getWxInfo(reply);
		return code;
	}

	public ResultCode getAlipayInfo(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.getAlipayInfo(reply);
		return code;
	}

	public ResultCode goAlipay(String json) {
		JSONObject reply = post(Constants.USERCENTER, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.goAlipay(reply);
		return code;
	}

	/** 微信支付(现在支付)下单，msg 为服务器给的签名 */
	public ResultCode nowpayserver(String type, int money, String username,
			String roleid, String serverid, String gameid, String orderid,
			String imeil, String appid, String agent, String productname,
			String productdesc, String fcallbackurl, String attach,
			String preSign) {
		JSONObject reply = post(Constants.URL_CHARGER_NOWPAY, letters(type,
				money, username, roleid, serverid, gameid, orderid, imeil,
				appid, agent, productname, productdesc, fcallbackurl, attach,
				preSign));
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.parseNowPayJson(reply);
		return code;
	}

	/** 通用饭团支付 */
	public ResultCode changeTTB(String type, int ttb, String imeil,
			String appid, String agent, String username, String roleid,
			String serverid, String gameid, String productname,
			String productdesc, String attach, String sign) {
		JSONObject reply = post(Constants.URL_USER_CHAGETTB, letters(type, ttb,
				imeil, appid, agent, username, roleid, serverid, gameid,
				productname, productdesc, attach, sign));
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.parseTTBJson(reply);
		return code;
	}

	/** 专用饭团支付 */
	public ResultCode changeGame(String type, int yxb, String imeil,
			String appid, String agent, String username, String roleid,
			String serverid, String gameid, String productname,
			String productdesc, String attach, String sign) {
		JSONObject reply = post(Constants.URL_USER_GAMEPAY, letters(type, yxb,
				imeil, appid, agent, username, roleid, serverid, gameid,
				productname, productdesc, attach, sign));
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.parseTTBJson(reply);
		return code;
	}

	/** 查询通用饭团、专用饭团余额 */
	public ResultCode getYXB(String json) {
		JSONObject reply = post(Constants.URL_USER_PAYTTB, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.parseYXBJson(reply);
		return code;
	}

	public ResultCode loginOut(String json) {
		JSONObject reply = post(Constants.URL_USER_LOGIN_OUT, json);
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		code.loginoutJson(reply);
		return code;
	}

	/** 获取客服QQ、电话、微信 */
	public void getTelAndQQ() {
		JSONObject reply = post(Constants.URL_GETSERVICE_TELANDQQ,
				letters(YXFAppService.appid, YXFAppService.gameid));
		if (reply != null && reply.optInt("a") == 1) {
			YXFAppService.service_qq = reply.optString("b");
			YXFAppService.service_tel = reply.optString("c");
			YXFAppService.wechat = reply.optString("d");
			YXFAppService.bbs_url = reply.optString("f");
		}
	}
}
