/*
 * Runs one Alipay charge from start to finish. onCreate reads the order fields from the launching
 * intent and calls pay, which fetches Alipay merchant data from the server in the background. On
 * success, payTask builds and RSA-signs an order string, registers the order through goAlipay and,
 * if the server allows it, runs Alipay's PayTask on a pool thread. The result string comes back
 * through handler, which reports to ChargeActivity.paymentListener and to the SDK manager's
 * listener, shows the float view and finishes. orderid is created inside pay's background step, so
 * payTask must only run after that step.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.PayResult;
import com.game.sdk.domain.PaymentCallback;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.Rsa;
import com.game.sdk.util.ThreadPoolManager;
import com.game.sdk.util.Tip;
import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONObject;

/**
 * @ClassName: AlipayActivity
 * @Description: 支付宝支付Activity
 */
public class AlipayActivity extends Activity {

	/**
	 * Message code used to route the PayTask result from the worker thread to handler on the main
	 * thread.
	 */
	private static final int RQF_PAY = 1000;

	private String roleid;
	private String serverid;
	/**
	 * Amount from the intent extra "money", 0 if absent; it goes into total_fee, the goAlipay
	 * request and every reported result.
	 */
	private int charge_money;
	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private String attach;

	private TextView tv_desc;

	private Activity instance;
	/**
	 * Set once per pay call and shared by the signed order string and the goAlipay request, so
	 * both refer to the same trade.
	 */
	private String orderid;

	private static final String TAG = "-----AlipayActivity-----";
	/**
	 * Runs on the thread that created the activity, so listener calls and finish happen there, not
	 * on the pool thread running PayTask.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RQF_PAY: {
					String result = (String) msg.obj;
					LogUtils.i(TAG + "支付宝-----支付宝支付回调-----"
							+ "result = " + result);

					PayResult pay_result = new PayResult();

					// Reads each field as the text between the first '{' and last '}' of its
					// ';'-separated part, e.g. "resultStatus={9000}" gives 9000; a part without
					// braces or a non-numeric status throws here.
					if (result != null) {
						String[] resultParts = result.split(";");
						int resultStatus = Integer.parseInt(
								resultParts[0].substring(resultParts[0].indexOf("{") + 1,
										resultParts[0].lastIndexOf("}")));
						String memo = resultParts[1].substring(resultParts[1]
								.indexOf("{") + 1, resultParts[1].lastIndexOf("}"));
						// Only status 9000 counts as success; any other status goes to
						// paymentError with the same status and memo.
						if (resultStatus == 9000) {
							PaymentCallback pci = new PaymentCallback();
							pci.money = charge_money;
							pci.msg = memo;
							ChargeActivity.paymentListener.paymentSuccess(pci);
						} else {
							PaymentErrorMsg errorMsg = new PaymentErrorMsg();
							errorMsg.code = resultStatus;
							errorMsg.msg = memo;
							errorMsg.money = charge_money;
							ChargeActivity.paymentListener.paymentError(errorMsg);
						}
						pay_result.setCode(resultStatus);
						pay_result.setMsg(memo);
						pay_result.setMoney(charge_money);
					} else {
						PaymentErrorMsg errorMsg = new PaymentErrorMsg();
						errorMsg.code = 88888888;
						errorMsg.msg = "无法判别充值是否成功！具体请查看后台数据";
						errorMsg.money = charge_money;
						ChargeActivity.paymentListener.paymentError(errorMsg);
						pay_result.setCode(88888888);
						pay_result.setMsg("无法判别充值是否成功！具体请查看后台数据");
						pay_result.setMoney(charge_money);
					}
					// Both branches end here, so the float view returns, the manager's listener
					// hears the result and the activity closes whatever the outcome.
					YXFSDKManager.getInstance(instance).showFloatView();
					YXFSDKManager.getInstance(instance).mListener.onPayResult(pay_result);
					finish();
					break;
				}
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.i(TAG);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(MResource.getIdByName(this, "layout",
				"yxf_activity_alipay"));

		instance = this;
		Intent intent = getIntent();
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		charge_money = intent.getIntExtra("money", 0);
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");
		// Payment starts at once; the layout only shows the loading dialog meanwhile.
		pay();
	}

	/**
	 * Step one of two: on code 1 the returned ResultCode supplies partner, seller, private key and
	 * token to payTask.
	 */
	public void pay() {
		DialogUtil.showDialog(AlipayActivity.this, "正在努力的加载...");

		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... params) {
				ResultCode code = null;
				// Created on the background thread before the request, so it is already set when
				// payTask later reads it on the main thread.
				orderid = getOutTradeNo();

				try {
					JSONObject jsonData = new JSONObject();
					jsonData.put("type", "zfb");
					jsonData.put("appid", YXFAppService.appid);
					jsonData.put("serverid", serverid);
					jsonData.put("gameid", YXFAppService.gameid);
					jsonData.put("userid", YXFAppService.userinfo.userid);
					jsonData.put("memkey", YXFAppService.ptbkey);
					jsonData.put("agent", YXFAppService.agentid);
					jsonData.put("device", "2");

					JSONObject json = new JSONObject();
					json.put("getAlipayInfo", jsonData);

					LogUtils.i(TAG + "支付宝-----getAlipayInfo-----"
							+ "jsonObject = " + json);

					code = GetDataImpl.getInstance(instance).getAlipayInfo(
							json.toString());

					if (code != null) {
						LogUtils.i(TAG + "支付宝-----getAlipayInfo-----"
								+ "code = " + code.code);
						LogUtils.i(TAG + "支付宝-----getAlipayInfo-----"
								+ "msg = " + code.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return code;
			}

			@Override
			protected void onPostExecute(final ResultCode code) {
				// && binds tighter than ||, so this is null OR (dialog timed out AND code is not
				// 1); a code of 1 still goes on after a timeout.
				if (code == null || DialogUtil.timedOut && code.code != 1) {
					try {
						DialogUtil.dismissDialog();
						Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				super.onPostExecute(code);
				// Leaves the loading dialog open on this path; payTask's own onPostExecute
				// dismisses it.
				if (code != null && code.code == 1) {
					payTask(code);
				} else {
					try {
						DialogUtil.dismissDialog();
						// Falls back to the generic network message when the server sent no text,
						// so the toast never shows an empty string.
						if (code.msg == null || code.msg.equals("")) {
							code.msg = Tip.NET_WORSE;
						}
						Toast.makeText(instance, code.msg, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}.execute();
	}

	/**
	 * Step two: signs the order locally, registers it with the server, then hands it to Alipay
	 * only if the server answers code 1 and pay "true".
	 */
	private void payTask(final ResultCode code) {
		try {
			String info = getNewOrderInfo(code);
			LogUtils.i("msg = " + info);

			// The signature covers exactly the string from getNewOrderInfo; sign and sign_type are
			// appended after signing, so they are not part of the signed text.
			String sign = Rsa.sign(info, code.private_key);
			sign = URLEncoder.encode(sign);
			info += "&sign=\"" + sign + "\"&" + getSignType();
			final String orderInfo = info;

			LogUtils.i("-----AlipayActivity-----" + "支付宝-----" + "orderInfo = "
					+ orderInfo);

			new AsyncTask<Void, Void, ResultCode>() {

				@Override
				protected ResultCode doInBackground(Void... params) {
					ResultCode resultCode = null;

					try {
						JSONObject jsonData = new JSONObject();
						jsonData.put("type", "zfb");
						jsonData.put("userid", YXFAppService.userinfo.userid);
						jsonData.put("amount", charge_money);
						jsonData.put("roleid", roleid);
						jsonData.put("serverid", serverid);
						jsonData.put("gameid", YXFAppService.gameid);
						jsonData.put("orderid", orderid);
						jsonData.put("imei", YXFAppService.dm.imeil);
						jsonData.put("appid", YXFAppService.appid);
						jsonData.put("agent", YXFAppService.agentid);
						jsonData.put("productname", productname);
						jsonData.put("productdesc", productdesc);
						jsonData.put("attach", attach);
						jsonData.put("token", code.token);
						jsonData.put("device", "2");

						JSONObject json = new JSONObject();
						json.put("goAlipay", jsonData);

						LogUtils.i(TAG + "支付宝-----goAlipay-----"
								+ "jsonObject = " + json);

						resultCode = GetDataImpl.getInstance(instance).goAlipay(
								json.toString());

						if (resultCode != null) {
							LogUtils.i(TAG + "支付宝-----goAlipay-----"
									+ "code = " + resultCode.code);
							LogUtils.i(TAG + "支付宝-----goAlipay-----"
									+ "msg = " + resultCode.msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					return resultCode;
				}

				@Override
				protected void onPostExecute(ResultCode resultCode) {
					try {
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (resultCode == null || DialogUtil.timedOut
							&& resultCode.code != 1) {
						Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
						return;
					}
					super.onPostExecute(resultCode);

					// Both conditions are needed; code 1 with pay other than "true" goes to the
					// failure branch and closes the activity.
					if (resultCode.code == 1 && resultCode.pay.equals("true")) {
						// PayTask.pay blocks until Alipay returns, so it runs off the main thread
						// and posts its result string to handler as RQF_PAY.
						ThreadPoolManager.getInstance().addTask(new Runnable() {
							@Override
							public void run() {
								PayTask alipay = new PayTask(AlipayActivity.this);
								String result = alipay.pay(orderInfo);
								Message msg = new Message();
								msg.what = RQF_PAY;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						});
					} else {
						Toast.makeText(instance, "支付失败", Toast.LENGTH_SHORT).show();
						YXFSDKManager.getInstance(instance).showFloatView();
						finish();
					}
				}

			}.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(instance, "支付失败" + ex, Toast.LENGTH_SHORT).show();
			YXFSDKManager.getInstance(instance).showFloatView();
			finish();
		}
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 * @param resultCode
	 * 
	 */
	private String getNewOrderInfo(ResultCode resultCode)
			throws UnsupportedEncodingException {

		// Builds key="value" pairs joined by '&'; the quotes are part of the signed text, so
		// changing field order or quoting changes the signature.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(resultCode.partner);
		sb.append("\"&out_trade_no=\"");
		sb.append(orderid);
		sb.append("\"&subject=\"");
		// Product name and description are URI-decoded before being placed in the order, so they
		// are expected to arrive encoded in the intent.
		sb.append(Uri.decode(productname));
		sb.append("\"&body=\"");
		sb.append(Uri.decode(productdesc));
		sb.append("\"&total_fee=\"");
		sb.append(charge_money);
		sb.append("\"&notify_url=\"");
		sb.append(URLEncoder.encode("http://api.sdkpay.example/sdk/alipay/notify_url.php", "UTF-8"));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(resultCode.seller_email);
		// Payment timeout value sent to Alipay, in the "1m" form.
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");

		return new String(sb);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Appended after the signature in payTask, matching the RSA signing done by Rsa.sign.
		return "sign_type=\"RSA\"";
	}

	/**
	 * Current time in milliseconds followed by a four-digit random suffix.
	 */
	private String getOutTradeNo() {
		Random random = new Random();
		int temp = random.nextInt(9999);
		// nextInt(9999) gives 0 to 9998; % 9000 maps that to 0 to 8999 and +1000 to 1000 to 9999,
		// e.g. 9500 gives 500 and then 1500, so the suffix is always four digits.
		temp = temp % 9000 + 1000;
		return "" + System.currentTimeMillis() + temp;
	}

}
