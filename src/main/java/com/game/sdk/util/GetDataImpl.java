/*
 * Sends request JSON to the server by POST and turns the reply into a ResultCode. Each endpoint
 * method picks a URL from Constants and a ResultCode parsing method. post() does the HTTP exchange
 * and gunzips the body; parse() then creates a fresh ResultCode and lets that method fill it. Any
 * network, status or JSON failure yields null, which callers must treat as no reply. The payment
 * methods build their request with letters(), which keys the arguments a, b, c … in order.
 */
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

	/**
	 * The context is not used; one shared instance serves every caller.
	 */
	public static synchronized GetDataImpl getInstance(Context context) {
		if (instance == null) {
			instance = new GetDataImpl();
		}
		return instance;
	}

	/** 解压gzip数据 */
	public static String unzip(InputStream in) {
		// Reads the whole stream and decodes it as UTF-8. A body that is not gzip fails with an
		// IOException, and the method returns null.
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

	/** 用ResultCode的对应方法解析返回的JSON；网络失败返回null */
	private static ResultCode parse(JSONObject reply, Parser parser) {
		// A null reply passes straight through as null, so a failed request never reaches the
		// parser.
		if (reply == null) return null;
		ResultCode code = new ResultCode();
		parser.parse(code, reply);
		return code;
	}

	/**
	 * Matches the ResultCode method references below: each one gets the new ResultCode and the
	 * reply JSON.
	 */
	private interface Parser {
		void parse(ResultCode code, JSONObject reply);
	}

	/** POST请求，返回服务器的JSON；失败返回null */
	private JSONObject post(String url, String json) {
		// This is a blocking HTTP call with 15-second connect and read timeouts. Android forbids
		// network calls on the main thread, so callers must run it in the background.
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
			// Only a 200 status counts as success; any other status is logged, and its body is
			// never read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.i(TAG + "请求失败-----responseCode = " + conn.getResponseCode());
				return null;
			}
			String str = unzip(conn.getInputStream());
			LogUtils.i(TAG + "返回-----str = " + str);
			// A null body from unzip becomes null here rather than causing a JSONException.
			return str == null ? null : new JSONObject(str);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The connection is released on every path, including the early null return.
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached only after an IOException or a JSONException.
		return null;
	}

	/** 按参数顺序以 a,b,c... 为键组成JSON */
	private String letters(Object... args) {
		// Keys are single letters taken from the argument position: index 0 is a and index 1 is b,
		// so the fifteenth argument gets o. Past 26 arguments the keys run beyond z into other
		// characters.
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < args.length; i++) {
				// As with org.json put, a null argument removes its key, so the server sees that
				// field as absent.
				json.put(String.valueOf((char) ('a' + i)), args[i]);
			}
		} catch (JSONException e) {
			// The exception, for example from a NaN number, is only printed; the keys added so far
			// are still sent.
			e.printStackTrace();
		}
		return json.toString();
	}

	public ResultCode userLogin(String json) {
		// These endpoints all post to the USERCENTER address. The requests differ only in the
		// caller's JSON and in which ResultCode method reads the reply.
		return parse(post(Constants.USERCENTER, json), ResultCode::userLogin);
	}

	public ResultCode loginAccount(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::loginAccount);
	}

	public ResultCode smsLogin(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::smsLogin);
	}

	public ResultCode Register(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::Register);
	}

	public ResultCode getMobileSms(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::getMobileSms);
	}

	public ResultCode getEmailCode(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::getEmailCode);
	}

	/** 绑定/解绑邮箱，返回 code,msg */
	public ResultCode EmailBound(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::PhoneBound);
	}

	public ResultCode PhoneBound(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::PhoneBound);
	}

	public ResultCode ForGetPas(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::ForGetJson);
	}

	public ResultCode getUserPwdMobile(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::getUserPwdMobile);
	}

	public ResultCode getUserPwdEmail(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::getUserPwdEmail);
	}

	public ResultCode EditPas(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::EditPas);
	}

	public ResultCode Record(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::Record);
	}

	public ResultCode payRecords(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::payRecords);
	}

	public ResultCode Gift(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::GiftList);
	}

	public ResultCode GiftContent(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::GiftContent);
	}

	public ResultCode GiftPickUp(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::GiftPickUp);
	}

	/** 公告列表 */
	public ResultCode Proclamation(String json) {
		// Announcements use their own address rather than USERCENTER.
		return parse(post(Constants.URL_USERPROCLAMATION, json), ResultCode::Proclamation);
	}

	public ResultCode userViewNotice(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::userViewNotice);
	}

	public ResultCode redNotices(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::redNotices);
	}

	public ResultCode popupNotice(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::popupNotice);
	}

	/** 提交角色信息 */
	public ResultCode getUserGameInfo(String json) {
		return parse(post(Constants.GET_USER_GAMEINFO, json), ResultCode::getUserGameInfo);
	}

	public ResultCode userShare(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::userShare);
	}

	public ResultCode shareLink(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::shareLink);
	}

	public ResultCode getWxInfo(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::getWxInfo);
	}

	public ResultCode getAlipayInfo(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::getAlipayInfo);
	}

	public ResultCode goAlipay(String json) {
		return parse(post(Constants.USERCENTER, json), ResultCode::goAlipay);
	}

	/** 微信支付(现在支付)下单，msg 为服务器给的签名 */
	public ResultCode nowpayserver(String type, int money, String username,
			String roleid, String serverid, String gameid, String orderid,
			String imeil, String appid, String agent, String productname,
			String productdesc, String fcallbackurl, String attach,
			String preSign) {
		// The fifteen arguments become keys a to o in this order, so type is a, money is b and
		// preSign is o. Reordering the parameters changes what the server receives.
		return parse(post(Constants.URL_CHARGER_NOWPAY, letters(type,
				money, username, roleid, serverid, gameid, orderid, imeil,
				appid, agent, productname, productdesc, fcallbackurl, attach,
				preSign)), ResultCode::parseNowPayJson);
	}

	/** 通用饭团支付 */
	public ResultCode changeTTB(String type, int ttb, String imeil,
			String appid, String agent, String username, String roleid,
			String serverid, String gameid, String productname,
			String productdesc, String attach, String sign) {
		// Thirteen arguments become keys a to m: type is a, the amount is b and sign is m.
		return parse(post(Constants.URL_USER_CHAGETTB, letters(type, ttb,
				imeil, appid, agent, username, roleid, serverid, gameid,
				productname, productdesc, attach, sign)), ResultCode::parseTTBJson);
	}

	/** 专用饭团支付 */
	public ResultCode changeGame(String type, int yxb, String imeil,
			String appid, String agent, String username, String roleid,
			String serverid, String gameid, String productname,
			String productdesc, String attach, String sign) {
		// Uses the same key layout as changeTTB, sent to another address; both replies go through
		// parseTTBJson.
		return parse(post(Constants.URL_USER_GAMEPAY, letters(type, yxb,
				imeil, appid, agent, username, roleid, serverid, gameid,
				productname, productdesc, attach, sign)), ResultCode::parseTTBJson);
	}

	/** 查询通用饭团、专用饭团余额 */
	public ResultCode getYXB(String json) {
		return parse(post(Constants.URL_USER_PAYTTB, json), ResultCode::parseYXBJson);
	}

	public ResultCode loginOut(String json) {
		return parse(post(Constants.URL_USER_LOGIN_OUT, json), ResultCode::loginoutJson);
	}

	/** 获取客服QQ、电话、微信 */
	public void getTelAndQQ() {
		// The app id and game id are sent as keys a and b. In the reply, a equal to 1 marks
		// success.
		JSONObject reply = post(Constants.URL_GETSERVICE_TELANDQQ,
				letters(YXFAppService.appid, YXFAppService.gameid));
		// optInt gives 0 for a missing or non-numeric a, so an odd reply counts as failure and the
		// stored contact details keep their earlier values.
		if (reply != null && reply.optInt("a") == 1) {
			YXFAppService.service_qq = reply.optString("b");
			YXFAppService.service_tel = reply.optString("c");
			YXFAppService.wechat = reply.optString("d");
			YXFAppService.bbs_url = reply.optString("f");
		}
	}
}
