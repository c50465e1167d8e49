/*
 * Pays a game order from the user's in-app currency balance and lets the user refresh that
 * balance. onCreate copies the order fields from the launching intent into fields that the pay
 * request, the signed order string and the return-to-ChargeActivity intents all reuse. Pressing
 * pay checks the price against the cached balance in YXFAppService.yxb, builds and MD5-signs an
 * order string, and sends the charge on an AsyncTask. onPostExecute reports the outcome to
 * ChargeActivity.paymentListener and to the SDK manager's mListener, shows a result dialog and
 * restarts YXFAppService. Refresh fetches the balance in the background and is throttled through
 * lasttime and count.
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
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.Md5Util;
import com.game.sdk.util.Tip;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCurrencyActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "-----GameCurrencyActivity-----";
	private ImageView tv_back;
	private TextView tv_ptb_money;
	private TextView tv_love_money;
	private TextView tv_pay;
	private TextView tv_refresh;
	private TextView tv_ttb_rest;
	private TextView tv_ttb_tip;
	private TextView tv_ptb_username;
	private Activity instance;

	private String roleid;//角色id
	private String serverid;//服务器id
	/**
	 * Order amount from the "money" extra, defaulting to 0 when absent; the currency amount shown
	 * and sent is this value times 10.
	 */
	private int charge_money=0;////充值面额
	private String productname;//商品名称
	private String productdesc;//商品描述
	private String fcallbackurl;//游戏回调 URL
	private String attach;//透传参数
	/**
	 * Set by the pay click from the MD5 of getNewOrderInfo and sent with the charge request.
	 */
	private String sign;//参数签名(MD5)

	/**
	 * Held in a field so the dialog's OK button and onDestroy can dismiss it.
	 */
	private Dialog dialog=null;
	/**
	 * Time of the last refresh that got a response; it starts at 0, so the first refresh is never
	 * throttled.
	 */
	private long lasttime;
	/**
	 * Counts taps rejected inside the throttle window; only the first rejected tap shows a toast,
	 * and a completed refresh resets it to 1.
	 */
	private int count=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(MResource.getIdByName(this, "layout", "yxf_activity_sdk_game_pay"));
		instance=this;
		YXFSDKManager.getInstance(instance).getWindow(instance,240,20);
		Intent intent = getIntent();
		roleid = intent.getStringExtra("roleid");//角色id
		serverid = intent.getStringExtra("serverid");//服务器id
		charge_money = intent.getIntExtra("money", 0);////充值面额
		productname = intent.getStringExtra("productname");//商品名称
		productdesc = intent.getStringExtra("productdesc");//商品描述
		fcallbackurl = intent.getStringExtra("fcallbackurl");//游戏回调 URL
		attach = intent.getStringExtra("attach");//透传参数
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
		tv_ttb_rest.setText(String.valueOf(YXFAppService.yxb));
		tv_ptb_money.setText(String.valueOf(charge_money));
		// Fixed rate of 10 currency units per money unit; for example, money 6 displays 60, the
		// same amount the pay request sends.
		tv_love_money.setText(String.valueOf(charge_money*10));
		tv_ttb_tip.setText("(1人民币=10个专用饭团)");
		tv_ptb_money.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
		tv_refresh.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Reopens ChargeActivity with every order extra this screen received, then finishes.
		if(tv_back!=null&&v.getId()==MResource.getIdByName(instance, "id", "tv_back")){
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
		}else if(tv_pay!=null&&v.getId()==MResource.getIdByName(instance, "id", "tv_pay")){
			// The balance check multiplies by YXFAppService.ttbrate; with money 6 and a rate of
			// 10, the balance must be at least 60, otherwise a toast is shown and no request is
			// sent.
			int money = charge_money*(YXFAppService.ttbrate);
			if(money>YXFAppService.yxb){
				Toast.makeText(instance, "余额不足，请充值", Toast.LENGTH_SHORT).show();
				return;
			}
			// The progress dialog is dismissed in onPostExecute, which also reads
			// DialogUtil.timedOut.
			DialogUtil.showDialog(this, "正在充值中...");
			try {
				// An encoding exception is only logged; the request below is still sent with
				// whatever sign currently holds.
				String parment = getNewOrderInfo();
				sign = Md5Util.md5(parment);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new AsyncTask<Void, Void, ResultCode>(){
				@Override
				protected ResultCode doInBackground(Void... params) {
					// Runs off the UI thread and sends charge_money*10 as the currency amount,
					// along with the device, app, agent, user, role and order fields and the
					// signature.
					ResultCode result = GetDataImpl.getInstance(instance).changeGame("yxb",(charge_money*10),YXFAppService.dm.imeil,YXFAppService.appid,YXFAppService.agentid,
							YXFAppService.userinfo.username,roleid,serverid,YXFAppService.gameid,productname,productdesc,attach,sign);
					return result;
				}
				protected void onPostExecute(ResultCode result) {
					try {
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// With no response, or a timed-out progress dialog and no success code, the
					// screen only shows the network toast and skips every callback below.
					if(result==null||(DialogUtil.timedOut&&result.code!=1)){
						Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
						return;
					}

					// Code 1 means success; any other code is passed on as an error carrying the
					// server's message and the order amount.
					if (result != null && result.code == 1) {
						PaymentCallback pci = new PaymentCallback();
						pci.money = charge_money;
						pci.msg = "专用饭团充值成功";
						ChargeActivity.paymentListener.paymentSuccess(pci);
                    }else {
						PaymentErrorMsg msg = new PaymentErrorMsg();
						msg.code = result.code;
						msg.msg = result.msg;
						msg.money = charge_money;
						ChargeActivity.paymentListener.paymentError(msg);
					}
					// The SDK-level listener receives a PayResult on both success and failure.
					PayResult payResult = new PayResult();
					payResult.setCode(result.code);
					payResult.setMoney(charge_money);
					payResult.setMsg(result.msg);
					YXFSDKManager.getInstance(instance).mListener.onPayResult(payResult);

					// Hides this activity's window so only the result dialog is visible; the
					// dialog's OK button finishes the activity.
					instance.setVisible(false);
					String msg=null;
					if (result != null && result.code == 1) {
						msg = "专用饭团充值成功,谢谢您的支持";
                    } else {
						msg = "充值失败，请联系客服\n QQ:"+YXFAppService.service_qq+" \n Tel:"+YXFAppService.service_tel;
					}
					showDialog(msg);
					super.onPostExecute(result);
					
					// After every answered request, YXFAppService is started again with a
					// login_success extra.
					Intent app_intent = new Intent(instance, YXFAppService.class);
					app_intent.putExtra("login_success", "login_success");
					instance.startService(app_intent);
				};
			}.execute();
		}else if(tv_refresh!=null&&v.getId()==MResource.getIdByName(instance, "id", "tv_refresh")){
			refreshTTB();
		}
	}
	private void showDialog(String msg){
		// Reuses the sdk_tell_service layout, hiding the tip, tel and order id views and placing
		// the message in tv_qq.
		dialog = new Dialog(this,MResource.getIdByName(this, "style", "YXFcustomDialog"));
		// The dialog cannot be cancelled with back or an outside touch, so the user leaves through
		// the OK button.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);//关闭dialog以外的地方
		View view = LayoutInflater.from(this).inflate(MResource.getIdByName(this, "layout", "sdk_tell_service"), null);
		view.findViewById(MResource.getIdByName(this, "id", "tv_tip")).setVisibility(View.GONE);
		TextView tv_qq =(TextView)view.findViewById(MResource.getIdByName(this, "id", "tv_qq"));
		tv_qq.setText(msg);
		view.findViewById(MResource.getIdByName(this, "id", "tv_tel")).setVisibility(View.GONE);
		view.findViewById(MResource.getIdByName(this, "id", "tv_orderid_title")).setVisibility(View.GONE);
		view.findViewById(MResource.getIdByName(this, "id", "tv_orderid_title1")).setVisibility(View.GONE);
		
		view.findViewById(MResource.getIdByName(this, "id", "btn_sure")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				dialog = null;
				// Finishes this activity and then asks the SDK manager to show its float view.
				finish();
				YXFSDKManager.getInstance(instance).showFloatView();//创建悬浮窗
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	/**订单信息*/
	private String getNewOrderInfo() throws UnsupportedEncodingException{
        StringBuilder sb = new StringBuilder();
        sb.append("type=ptb&yxb=");
        sb.append(charge_money*10);//默认传yxb的值
        sb.append("&imeil=");//设备唯一标识
        sb.append(URLEncoder.encode(YXFAppService.dm.imeil, "UTF-8"));//设备唯一标识
        sb.append("&appid=");//游戏id
        sb.append(YXFAppService.appid);//游戏id

        sb.append("&agent=");//渠道id
        sb.append(URLEncoder.encode(YXFAppService.agentid, "UTF-8"));//渠道id


        sb.append("&username=");//用户名
        sb.append(URLEncoder.encode(YXFAppService.userinfo.username, "UTF-8"));//用户名
        sb.append("&roleid=");//角色id
        sb.append(URLEncoder.encode(roleid, "UTF-8"));//角色id
        sb.append("&serverid=");//服务器id
        sb.append(URLEncoder.encode(serverid, "UTF-8"));//服务器id
        sb.append("&gameid=");//游戏id
        sb.append(YXFAppService.gameid);//游戏id
        sb.append("&productname=");//商品名称
        sb.append(URLEncoder.encode(productname, "UTF-8"));//商品名称
        sb.append("&productdesc=");//商品描述
        sb.append(URLEncoder.encode(productdesc, "UTF-8"));//商品描述
        sb.append("&attach=");//透传参数
        sb.append(URLEncoder.encode(attach, "UTF-8"));//透传参数

        sb.append("&memkey=");//服务器配置Key
        sb.append(URLEncoder.encode(YXFAppService.ptbkey, "UTF-8"));//服务器配置Key
        return sb.toString();
	}
	/**刷新饭团*/
	private void refreshTTB(){
			// Taps within 3000 ms of the last completed refresh are dropped; a tap 2 s later is
			// ignored, and one 4 s later goes through.
			if((System.currentTimeMillis()-lasttime)<=3000){
				if(count==1){
					Toast.makeText(instance, "您点击频率太快，请休息几秒钟", Toast.LENGTH_SHORT).show();
				}
				count++;
				return;
			}
		new AsyncTask<Void, Void, ResultCode>(){
			@Override
			protected ResultCode doInBackground(Void... params) {
				// The request body is a JSON object whose keys a, b and c hold appid, username and
				// gameid.
				JSONObject json = new JSONObject();
				try {
					json.put("a", YXFAppService.appid);
					json.put("b", YXFAppService.userinfo.username);
					json.put("c", YXFAppService.gameid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return GetDataImpl.getInstance(instance).getYXB(json.toString());
			}
			@Override
			protected void onPostExecute(ResultCode result) {
				// A null result leaves the balance, lasttime and count untouched, so the next tap
				// is not throttled by this attempt.
				if(result!=null){
			  		String msg="";
			  		int code = result.code;
			  		if(code==1){
				  		try {
				  			YXFAppService.yxb = result.yxb;
				  			msg = "余额刷新成功";
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
			  		}else if(code==-2){
			  			YXFAppService.yxb = 0;
			  			msg = "余额刷新成功";
			  		}else{
			  			msg = "余额刷新失败";
			  		}
			  		Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
			  		// The label is refreshed on failure too, in which case it shows the unchanged
			  		// cached balance.
			  		tv_ttb_rest.setText(String.valueOf(YXFAppService.yxb));
			  		lasttime = System.currentTimeMillis();
			  		count=1;
				}
			};
		}.execute();
	}
	@Override
	protected void onDestroy() {
		// Dismissing the result dialog here keeps its window from outliving the activity.
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Same return path as the back icon: reopens ChargeActivity with all order extras and
		// finishes.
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
