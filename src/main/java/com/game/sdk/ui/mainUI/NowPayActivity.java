/*
 * Runs one payment through the Ipaynow plugin for a fixed amount. The order details come from
 * Intent extras, and the activity closes once a result arrives. onCreate reads the extras and
 * calls pay. pay fills the shared PreSignMessageUtil, gives it a fresh order number, and calls
 * goToPay. goToPay serialises the message and asks GetDataImpl.nowpayserver on a background thread
 * for a signature. If the server answers with code 1, the signed string is handed to the plugin.
 * Every outcome, including a local failure routed through payError, ends in onIpaynowTransResult.
 * That method notifies ChargeActivity.paymentListener and the SDK listener, then finishes the
 * activity.
 */
package com.game.sdk.ui.mainUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.PayResult;
import com.game.sdk.domain.PaymentCallback;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.Tip;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

@SuppressLint("SimpleDateFormat")
public class NowPayActivity extends Activity implements ReceivePayResult {
	private Context ctx;

	/**
	 * Collects the order fields: prePayMessage sets the base fields, pay sets the order number and
	 * goToPay sets the channel type just before serialising.
	 */
	private PreSignMessageUtil preSign = new PreSignMessageUtil();
	private static final String TAG = "-----NowPayActivity-----";
	private String attach;
	private String fcallbackurl;
	private String orderid;
	private String productdesc;
	private String productname;
	private String serverid;
	private String roleid;
	private ProgressDialog progressDialog = null;
	private int charge_money;
	/**
	 * Static, so it is shared by every instance; goToPay writes it and the task's onPostExecute
	 * reads it back to append the signature.
	 */
	private static String preSignStr = null;

	/**
	 * The plugin is initialised and every extra is stored before pay(), because prePayMessage and
	 * the background request read these fields.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogUtils.i(TAG);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(MResource.getIdByName(this, "layout",
				"yxf_activity_alipay"));
		ctx = this.getApplicationContext();
		IpaynowPlugin.getInstance().init(this);
		Intent intent = getIntent();
		this.roleid = intent.getStringExtra("roleid");
		this.serverid = intent.getStringExtra("serverid");
		this.charge_money = intent.getIntExtra("money", 0);
		this.productname = intent.getStringExtra("productname");
		this.productdesc = intent.getStringExtra("productdesc");
		this.fcallbackurl = intent.getStringExtra("fcallbackurl");
		this.attach = intent.getStringExtra("attach");
		pay();
	}

	/**
	 * The order matters: the base fields and order number must be on preSign before goToPay
	 * serialises it, or they would be missing from the signed string.
	 */
	public void pay() {
		prePayMessage();
		orderid = getOutTradeNo();
		preSign.mhtOrderNo = orderid;
		goToPay("13");
	}

	/**
	 * 触发入口
	 * 
	 * @param payChannelType
	 */
	private void goToPay(String payChannelType) {
		// Without an active, connected network no dialog or request is made, and the result is
		// reported at once as a failure.
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("进度提示");
			progressDialog.setMessage("支付安全环境扫描");
			progressDialog.setCancelable(false);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			preSign.payChannelType = payChannelType;
			preSignStr = preSign.generatePreSignMessage();

			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {
				@Override
				protected ResultCode doInBackground(Void... params) {
					ResultCode code = null;
					// Any exception leaves code null, which onPostExecute treats as a network
					// failure.
					try {
						code = GetDataImpl.getInstance(ctx).nowpayserver("weixin", charge_money, YXFAppService.userinfo.username, roleid, serverid, YXFAppService.gameid, orderid, YXFAppService.dm.imeil, 
								YXFAppService.appid, YXFAppService.agentid, productname, productdesc, fcallbackurl, attach, preSignStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return code;
				}

				@Override
				protected void onPostExecute(ResultCode code) {
					super.onPostExecute(code);
					progressDialog.dismiss();
					// Only code 1 counts as success; in that case code.msg is used as the
					// signature value.
					if (code !=null&&code.code==1) {
						LogUtils.i(TAG + "code.msg = "+code.msg);
						// For example, preSignStr "a=1&b=2" and msg "X" give
						// "a=1&b=2&mhtSignature=X&mhtSignType=MD5".
						String signedMsg = preSignStr + "&mhtSignature="
								+ code.msg + "&mhtSignType=MD5";
						try {
							// The plugin reports back through onIpaynowTransResult because this
							// activity is registered as its receiver.
							IpaynowPlugin.getInstance()
									.setCallResultReceiver(NowPayActivity.this)
									.pay(signedMsg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// A null code means the request threw or returned nothing, so the generic
						// network tip is shown instead of a server message.
						String msg = code==null?Tip.NET_WORSE:code.msg;
						Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
						payError(msg);
					}
				}
			};
			task.execute();
		} else {
			Toast.makeText(ctx, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			payError(Tip.NET_WORSE);
		}
	}

	/** 下单失败：按支付失败(respCode=01)回调并关闭 */
	private void payError(String msg) {
		// Builds a respCode "01" result so a local failure is reported exactly like a plugin
		// failure: code 3, the listeners notified, and the activity finished.
		ResponseParams params = new ResponseParams();
		params.respCode = "01";
		params.errorCode = "";
		params.respMsg = msg;
		onIpaynowTransResult(params);
	}

	private void prePayMessage() {
		preSign.appId = YXFAppService.wechat_key;
		preSign.mhtCharset = "UTF-8";
		preSign.mhtCurrencyType = "156";
		// The amount is sent multiplied by 100, so money 6 becomes "600".
		preSign.mhtOrderAmt = Integer.toString(charge_money * 100);
		preSign.mhtOrderDetail = productdesc;
		preSign.mhtOrderName = productname;
		// Start time in the yyyyMMddHHmmss pattern, for example 20240101120000 for noon.
		preSign.mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA).format(new Date());
		preSign.mhtOrderTimeOut = "3600";
		preSign.mhtOrderType = "01";
		preSign.mhtReserved = attach;
		preSign.notifyUrl = "http://api.sdk-vendor.example/sdk/nowpay/api/notify.php";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing Intent or missing extras give an empty Bundle, so respCode falls back to "02"
		// and the result is reported as cancelled.
		Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
		String respCode = extras.getString("respCode", "02");
		String errorCode = extras.getString("errorCode");
		String respMsg = extras.getString("respMsg");
		PayResult payResult = new PayResult();
		payResult.setMoney(charge_money);
		// The three checks are independent. Any other respCode leaves the PayResult code unset,
		// but onPayResult is still called and the activity still finishes.
		if (respCode.equals("00")) {
			payResult.setCode(0);
			payResult.setMsg("支付成功");
			PaymentCallback pci = new PaymentCallback();
			pci.money = charge_money;
			pci.msg = "支付成功";
			ChargeActivity.paymentListener.paymentSuccess(pci);
		}
		if (respCode.equals("02")) {
			payResult.setCode(2);
			payResult.setMsg("支付取消");
			PaymentErrorMsg errorMsg = new PaymentErrorMsg();
			errorMsg.code = 2;
			errorMsg.msg = "支付取消";
			errorMsg.money = charge_money;
			ChargeActivity.paymentListener.paymentError(errorMsg);			
		}
		if (respCode.equals("01")) {// 交易发生失败或者异常,respCode=01时，可以从errorCode中读取错误详情。
			payResult.setCode(3);
			payResult.setMsg("错误编码： " + errorCode + "    错误信息：==" + respMsg);
			PaymentErrorMsg errorMsg = new PaymentErrorMsg();
			errorMsg.code = 3;
			errorMsg.msg = "错误编码： " + errorCode + "    错误信息：==" + respMsg;
			errorMsg.money = charge_money;
			ChargeActivity.paymentListener.paymentError(errorMsg);
		}
		// Unlike onIpaynowTransResult, this path does not call showFloatView.
		YXFSDKManager.getInstance(NowPayActivity.this).mListener
				.onPayResult(payResult);
		this.finish();
	}

	private String getOutTradeNo() {
		// nextInt(9999) gives 0–9998, and % 9000 + 1000 maps that to 1000–9999. For example, 9500
		// becomes 1500, so the number is the millisecond time followed by four digits.
		Random random = new Random();
		int randomPart = random.nextInt(9999);
		randomPart = randomPart % 9000 + 1000;
		return System.currentTimeMillis() + "" + randomPart;
	}

	@Override
	public void onIpaynowTransResult(ResponseParams params) {
		String respCode = params.respCode;
		String errorCode = params.errorCode;
		String respMsg = params.respMsg;
		PayResult payResult = new PayResult();
		payResult.setMoney(charge_money);
		if (respCode.equals("00")) {
			payResult.setCode(0);
			payResult.setMsg("支付成功");
			PaymentCallback pci = new PaymentCallback();
			pci.money = charge_money;
			pci.msg = "支付成功";
			ChargeActivity.paymentListener.paymentSuccess(pci);
		}
		if (respCode.equals("02")) {
			payResult.setCode(2);
			payResult.setMsg("支付取消");
			PaymentErrorMsg errorMsg = new PaymentErrorMsg();
			errorMsg.code = 2;
			errorMsg.msg = "支付取消";
			errorMsg.money = charge_money;
			ChargeActivity.paymentListener.paymentError(errorMsg);
		}
		if (respCode.equals("01")) {// 交易发生失败或者异常,respCode=01时，可以从errorCode中读取错误详情。
			payResult.setCode(3);
			payResult.setMsg("错误编码： " + errorCode + "    错误信息：==" + respMsg);
			PaymentErrorMsg errorMsg = new PaymentErrorMsg();
			errorMsg.code = 3;
			errorMsg.msg = "错误编码： " + errorCode + "    错误信息：==" + respMsg;
			errorMsg.money = charge_money;
			ChargeActivity.paymentListener.paymentError(errorMsg);
		}
		YXFSDKManager.getInstance(NowPayActivity.this).mListener
				.onPayResult(payResult);
		// The floating view is shown again before finishing, on every respCode.
		YXFSDKManager.getInstance(NowPayActivity.this).showFloatView();
		this.finish();
	}

}
