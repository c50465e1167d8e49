/*
 * Pays for a purchase from the user's Fan团 (ttb) balance. The order details arrive as Intent
 * extras, and the price costs ten balance units per unit of money. init fills the screen from the
 * extras and from the YXFAppService fields. onClick then sends the user back to ChargeActivity,
 * starts a payment, or refreshes the balance. A payment signs a query string with Md5Util and
 * sends it through GetDataImpl.changeTTB on a background thread. It then notifies
 * ChargeActivity.paymentListener and the SDK listener, shows a closing dialog and restarts
 * YXFAppService. Refreshing reads the balance through getYXB, writes it back into
 * YXFAppService.ttb, and is throttled by lasttime and count.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.PayResult;
import com.game.sdk.domain.PaymentCallback;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.ui.floatwindowUI.ChargeWebActivity;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.Md5Util;
import com.game.sdk.util.Tip;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fan团点
 */
public class PtbActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "-----PtbActivity-----";
	private String serverid;
	/**
	 * Time of the last refresh that got a response; it starts at 0, so the first refresh always
	 * goes through.
	 */
	private long lasttime;
	private TextView tv_ptb_money, tv_love_money, tv_pay, tv_refresh, tv_ttb_rest, tv_ttb_tip, tv_ptb_username;
	private Activity instance;
	private String productname, productdesc, roleid, fcallbackurl, sign;
	private int charge_money;
	private String attach;
	private ImageView tv_back;
	private Dialog dialog;
	/**
	 * Counts clicks inside the throttle window, so only the first one shows the "too fast" toast.
	 */
	private int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation follows the SDK's landscape setting and is set before the layout is
		// inflated.
		if (YXFSDKManager.getInstance(PtbActivity.this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(MResource.getIdByName(this, "layout", "yxf_activity_sdk_ptb_pay"));
		instance = this;
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);
		// These extras are kept so that the back paths can hand the same order back to
		// ChargeActivity unchanged.
		Intent intent = getIntent();
		this.roleid = intent.getStringExtra("roleid");
		this.serverid = intent.getStringExtra("serverid");
		this.charge_money = intent.getIntExtra("money", 0);
		this.productname = intent.getStringExtra("productname");
		this.productdesc = intent.getStringExtra("productdesc");
		this.fcallbackurl = intent.getStringExtra("fcallbackurl");
		this.attach = intent.getStringExtra("attach");
		init();
	}

	private void init() {
		tv_ptb_money = (TextView) findViewById(MResource.getIdByName(instance, "id", "tv_ptb_money"));
		tv_love_money = (TextView) findViewById(MResource.getIdByName(instance, "id", "tv_love_money"));
		tv_pay = (TextView) findViewById(MResource.getIdByName(instance, "id", "tv_pay"));
		tv_refresh = (TextView) findViewById(MResource.getIdByName(instance, "id", "tv_refresh"));
		tv_ttb_rest = (TextView) findViewById(MResource.getIdByName(instance, "id", "tv_ttb_rest"));
		tv_ttb_tip = (TextView) findViewById(MResource.getIdByName(instance, "id", "tv_ttb_tip"));
		tv_ptb_username = (TextView) findViewById(MResource.getIdByName(instance, "id", "tv_ptb_username"));
		tv_back = (ImageView) findViewById(MResource.getIdByName(instance, "id", "tv_back"));
		tv_back.setOnClickListener(this);
		tv_ptb_username.setText(YXFAppService.userinfo.username);
		tv_ttb_rest.setText(String.valueOf(YXFAppService.ttb));
		tv_ptb_money.setText(charge_money + "");
		// Shows the balance cost at ten units per unit of money; for example, 6 shows 60.
		tv_love_money.setText((charge_money*10)+"");
		tv_ttb_tip.setText("(1人民币="+YXFAppService.ttbrate+"通用饭团)");
		tv_ptb_money.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
		tv_refresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The null checks on the views guard against init not having found them. The final else-if
		// means tv_ptb_money clicks fall through to the refresh branch, which then ignores them by
		// id.
		if (tv_back != null && v.getId() == MResource.getIdByName(instance, "id", "tv_back")) {
			Intent intent = new Intent(this,ChargeActivity.class);
			intent.putExtra("roleid", roleid);
			intent.putExtra("money", charge_money);
			intent.putExtra("serverid", serverid);
			intent.putExtra("productname", productname);
			intent.putExtra("productdesc", productdesc);
			intent.putExtra("fcallbackurl", fcallbackurl);
			intent.putExtra("attach", attach);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			instance.finish();
		} else if (tv_pay != null && v.getId() == MResource.getIdByName(instance, "id", "tv_pay")) {
			// The cost is compared with the cached YXFAppService.ttb, not a fresh balance. When
			// the balance is short, the web top-up page opens and this screen closes.
			int money = charge_money*10;
			if (money>YXFAppService.ttb) {
				Toast.makeText(instance, "余额不足，请充值", Toast.LENGTH_SHORT).show();
				YXFSDKManager.getInstance(instance).web(this, ChargeWebActivity.class, "通用Fan团充值", 
						YXFSDKManager.getInstance(instance).url("https://www.pay-portal.example/apppay/pay2.php"));
				finish();
			} else {
				DialogUtil.showDialog(this, "正在充值中...");
				try {
					// If encoding fails, sign keeps its previous value, which is null on the first
					// attempt, and the request is still sent.
					String parment = getNewOrderInfo();
					sign = Md5Util.md5(parment);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {

					@Override
					protected ResultCode doInBackground(Void... params) {
						// The request carries the same values that went into the signed string,
						// except the member key, which is used only inside the digest.
						ResultCode result = GetDataImpl
								.getInstance(instance)
								.changeTTB("ptb",
										charge_money*10, YXFAppService.dm.imeil, 
										YXFAppService.appid,YXFAppService.agentid,YXFAppService.userinfo.username, 
										roleid,serverid,YXFAppService.gameid,productname,productdesc,attach,sign);
						return result;
					}

					@Override
					protected void onPostExecute(ResultCode result) {
						try {
							DialogUtil.dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The result is accepted when it is non-null and either
						// DialogUtil.timedOut is false or the code is 1. Otherwise only the
						// network tip is shown and the screen stays open.
						if (result != null && (!DialogUtil.timedOut || result.code==1)) {
							if (result != null && result.code==1) {
								PaymentCallback pci = new PaymentCallback();
								pci.money = charge_money;
								pci.msg = "通用饭团充值成功";
								ChargeActivity.paymentListener.paymentSuccess(pci);
							} else {
								PaymentErrorMsg msg = new PaymentErrorMsg();
								// On failure the server's code and message are passed on unchanged
								// to paymentError and to the PayResult below.
								msg.code = result.code;
								msg.msg = result.msg;
								msg.money = charge_money;
								ChargeActivity.paymentListener.paymentError(msg);
							}
							PayResult payResult = new PayResult();
							payResult.setCode(result.code);
							payResult.setMoney(charge_money);
							payResult.setMsg(result.msg);
							YXFSDKManager.getInstance(instance).mListener
									.onPayResult(payResult);
							// The activity is hidden rather than finished; showDialog's confirm
							// button finishes it.
							instance.setVisible(false);
							showDialog(result!=null&&result.code==1?"通用饭团充值成功,谢谢您的支持":"如有问题,请联系客服\n QQ:"+YXFAppService.service_qq+" \n Tel:"+YXFAppService.service_tel);
							super.onPostExecute(result);
							// YXFAppService is restarted with the login_success extra after every
							// accepted result, success or not.
							Intent app_intent = new Intent(instance,
									YXFAppService.class);
							app_intent.putExtra("login_success", "login_success");
							instance.startService(app_intent);
						} else {
							Toast.makeText(instance, Tip.NET_WORSE,
									Toast.LENGTH_SHORT).show();
						}
					}
				};
				task.execute();
			}
		} else if (tv_refresh != null) {
			if (v.getId() == MResource.getIdByName(instance, "id", "tv_refresh")) {
				refreshTTB();
			}
		}
	}
	
	private void showDialog(String msg) {
		// The dialog cannot be dismissed by back or by an outside touch, so the confirm button is
		// the only way to close it.
		dialog = new Dialog(this, MResource.getIdByName(instance, "style", "YXFcustomDialog"));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(
				MResource.getIdByName(instance, "layout", "sdk_tell_service"), null);
		view.findViewById(MResource.getIdByName(instance, "id", "tv_tip"))
				.setVisibility(View.GONE);
		TextView tv_qq = (TextView) view.findViewById(MResource.getIdByName(instance, "id", "tv_qq"));
		tv_qq.setText(msg);
		((TextView) view.findViewById(MResource.getIdByName(instance, "id", "tv_tel"))).setVisibility(View.GONE);
		((TextView) view.findViewById(MResource.getIdByName(instance, "id", "tv_orderid_title"))).setVisibility(View.GONE);
		((TextView) view.findViewById(MResource.getIdByName(instance, "id", "tv_orderid_title1"))).setVisibility(View.GONE);
		View confirm = view.findViewById(MResource.getIdByName(instance, "id", "btn_sure"));
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing here also ends the activity that was hidden after payment, and the
				// floating view is shown again.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = null;
				finish();
				YXFSDKManager.getInstance(instance).showFloatView();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Builds the string that is hashed into sign. It uses a fixed field order, and every text
	 * value except the numeric ones is URL-encoded as UTF-8. For example, money 6 starts it with
	 * "type=ptb&ttb=60&imeil=". The member key comes last.
	 */
	private String getNewOrderInfo() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append("type=ptb&ttb=");
		sb.append(charge_money*10);
		sb.append("&imeil=");
		sb.append(URLEncoder.encode(YXFAppService.dm.imeil, "UTF-8"));
		sb.append("&appid=");
		sb.append(YXFAppService.appid);
		sb.append("&agent=");
		sb.append(URLEncoder.encode(YXFAppService.agentid, "UTF-8"));
		sb.append("&username=");
		sb.append(URLEncoder.encode(YXFAppService.userinfo.username, "UTF-8"));
		sb.append("&roleid=");
		sb.append(URLEncoder.encode(roleid, "UTF-8"));
		sb.append("&serverid=");
		sb.append(URLEncoder.encode(serverid, "UTF-8"));
		sb.append("&gameid=");
		sb.append(YXFAppService.gameid);
		sb.append("&productname=");
		sb.append(URLEncoder.encode(productname, "UTF-8"));
		sb.append("&productdesc=");
		sb.append(URLEncoder.encode(productdesc, "UTF-8"));
		sb.append("&attach=");
		sb.append(URLEncoder.encode(attach, "UTF-8"));
		sb.append("&memkey=");
		sb.append(URLEncoder.encode(YXFAppService.ptbkey, "UTF-8"));
		return sb.toString();
	}

	private void refreshTTB() {
		// Clicks within 3000 ms of the last answered refresh are ignored. Only the first one in
		// that window shows a toast, because count goes back to 1 only after a response.
		if (System.currentTimeMillis() - lasttime <= 3000) {
			if (count==1) {
				Toast.makeText(instance, "您点击频率太快，请休息几秒钟", Toast.LENGTH_SHORT).show();
			}
			count++;
		} else {
			AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {

				@Override
				protected ResultCode doInBackground(Void... params) {
					// The request body is a JSON object with keys a, b and c, holding the app id,
					// username and game id.
					JSONObject json = new JSONObject();
					try {
						json.put("a", YXFAppService.appid);
						json.put("b", YXFAppService.userinfo.username);
						json.put("c", YXFAppService.gameid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return GetDataImpl.getInstance(instance).getYXB(
							json.toString());
						
				}

				@Override
				protected void onPostExecute(ResultCode result) {
					if (result != null) {
						String msg = "";
						// Code 1 stores result.ptb as the new balance. Code -2 is treated as an
						// empty balance, set to 0, and still counts as a successful refresh.
						if (result.code==1) {
							try {
								YXFAppService.ttb = result.ptb;
								msg = "余额刷新成功";
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else if (result.code==-2) {
							YXFAppService.ttb = 0;
							msg = "余额刷新成功";
						} else {
							msg = "余额刷新失败";
						}
						Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
						// The shown balance is updated even on failure, and then shows the
						// unchanged cached value.
						tv_ttb_rest.setText(String.valueOf(YXFAppService.ttb));
						// The throttle restarts only here, so a null result does not block the
						// next click.
						lasttime = System.currentTimeMillis();
						count = 1;
					}
				}
			};
			task.execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this,ChargeActivity.class);
		intent.putExtra("roleid", roleid);
		intent.putExtra("money", charge_money);
		intent.putExtra("serverid", serverid);
		intent.putExtra("productname", productname);
		intent.putExtra("productdesc", productdesc);
		intent.putExtra("fcallbackurl", fcallbackurl);
		intent.putExtra("attach", attach);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		instance.finish();
	}
}
