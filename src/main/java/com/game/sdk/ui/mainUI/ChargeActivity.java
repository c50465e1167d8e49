/*
 * Shows the order passed in by Intent and lets the user pick one of four payment rows, then opens
 * the matching payment screen. Each row's listener clears all four rows, highlights itself and
 * stores a key in checkpay; the pay button reads that key and starts the matching activity with
 * the same seven order extras, then finishes. The corner icon opens a popup menu backed by the
 * menus list and ChargeMenuSelectAdapter. If YXFAppService.wechat_key is empty, a background task
 * fetches it from the server and stores it there. onCreate must call initView before initData,
 * because initData writes to the views and attaches listeners to them.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallback;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.ui.floatwindowUI.ChargeWebActivity;
import com.game.sdk.ui.floatwindowUI.CustomerServiceActivity;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.Tip;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 */
public class ChargeActivity extends Activity implements OnClickListener {
	private final static String TAG = "-----ChargeActivity-----";
	/**
	 * Static, so every instance of this screen shares it; onCreate installs a logging-only
	 * listener only when none is set, so a listener assigned elsewhere is kept.
	 */
	public static OnPaymentListener paymentListener;
	
	private ImageView tv_back;// 返回
	private ImageView iv_ingame;// 游戏中的小图标
	private ImageView img_check_alipy, img_check_wechat, img_check_fan, img_check_gamepay;// 标记
	private TextView tv_money, tv_username;// 充值金额 用户名
	/**
	 * Set in onCreate before initView, which needs it for every MResource lookup.
	 */
	private Activity instance;
	private TextView btn_goto_pay;// 继续支付
	private LinearLayout alipy, wechat, fan, gamepay;
	private TextView tv_pay_type, tv_wechat_type, tv_fan_type, tv_gamepay_type;

	/**
	 * The order fields from here to attach are copied from the launching Intent in initData and
	 * forwarded unchanged to whichever screen is opened next.
	 */
	private String roleid;
	/**
	 * Stays 0 when the Intent has no "money" extra, because getIntExtra is given 0 as its default.
	 */
	private int charge_money;
	private String serverid;
	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private String attach;
	
	private InputMethodManager im;
	/**
	 * Filled on the first tap of the corner icon and read directly by ChargeMenuSelectAdapter, so
	 * the popup shows whatever the list holds at draw time.
	 */
	private List<String> menus = new ArrayList<String>();
	private ChargeMenuSelectAdapter adapter;
	private PopupWindow popupWindow;
	/**
	 * The value "checkpay" means nothing is chosen yet; the row listeners replace it with
	 * "alipay", "nowpay", "ptb" or "gamepay", and onClick dispatches on exactly these strings.
	 */
	public String checkpay = "checkpay";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 根据游戏设置 确定 横竖屏
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Layout and view ids are looked up by type and name at runtime through MResource rather
		// than through generated constants.
		setContentView(MResource.getIdByName(this, "layout", "yxf_activity_sdk_charge"));
		instance = this;
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);
		
		if (paymentListener == null) {
			paymentListener = new OnPaymentListener() {
				
				@Override
				public void paymentSuccess(PaymentCallback callbackInfo) {
					LogUtils.i(TAG + "充值成功 = " + callbackInfo.toString());
				}
				
				@Override
				public void paymentError(PaymentErrorMsg errorMsg) {
					LogUtils.i(TAG + "充值失败 = " + errorMsg.toString());
				}
			};
		}
		
		// Order matters: initData calls setText and setOnClickListener on the view fields, which
		// would still be null without initView.
		initView();
		initData();
		
	}

	/**
	 * Reads the order extras into fields, fills the header texts, starts the key fetch when needed
	 * and wires all click listeners.
	 */
	private void initData() {
		Intent intent = getIntent();
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		charge_money = intent.getIntExtra("money", 0);
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");
		
		// YXFAppService.userinfo must already be set here, or this line throws a
		// NullPointerException.
		tv_username.setText(YXFAppService.userinfo.username);
		// The amount is shown as a plain decimal integer, for example 30 becomes "30".
		tv_money.setText(new StringBuilder().append(charge_money).toString());

		// 如果wechat_key为空 就重新获取一次
		if ("".equals(YXFAppService.wechat_key) || null == YXFAppService.wechat_key || TextUtils.isEmpty(YXFAppService.wechat_key)) {
			new GetWechatKeyAsyTask().execute();
		}

		// The four row listeners differ only in which mark and label they highlight and which key
		// they store in checkpay.
		alipy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initDot();
				initTextColor();
				// initDot and initTextColor first clear all four rows, so only one row appears
				// selected.
				img_check_alipy.setVisibility(View.VISIBLE);
				tv_pay_type.setTextColor(Color.parseColor("#F62727"));
				checkpay = "alipay";
			}
		});
		wechat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initDot();
				initTextColor();
				img_check_wechat.setVisibility(View.VISIBLE);
				tv_wechat_type.setTextColor(Color.parseColor("#F62727"));
				// The wechat row stores "nowpay", which onClick routes to NowPayActivity.
				checkpay = "nowpay";
			}
		});
		fan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initDot();
				initTextColor();
				img_check_fan.setVisibility(View.VISIBLE);
				tv_fan_type.setTextColor(Color.parseColor("#F62727"));
				// The fan row stores "ptb", which onClick routes to PtbActivity.
				checkpay = "ptb";
			}
		});
		gamepay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initDot();
				initTextColor();
				img_check_gamepay.setVisibility(View.VISIBLE);
				tv_gamepay_type.setTextColor(Color.parseColor("#F62727"));
				checkpay = "gamepay";
			}
		});

		tv_back.setOnClickListener(this);
		iv_ingame.setOnClickListener(this);
		btn_goto_pay.setOnClickListener(this);
	}

	/**
	 * Binds every view field by resource name; each name must exist in the inflated layout or the
	 * field stays null.
	 */
	private void initView() {
		tv_back = (ImageView) findViewById(MResource.getIdByName(instance, "id", "tv_back"));
		iv_ingame = (ImageView) findViewById(MResource.getIdByName(instance, "id", "iv_ingame"));
		btn_goto_pay = (TextView) findViewById(MResource.getIdByName(instance, "id", "btn_goto_pay"));
		tv_money = (TextView) findViewById(MResource.getIdByName(instance, "id", "tv_money"));
		tv_username = (TextView) findViewById(MResource.getIdByName(instance, "id", "tv_username"));

		img_check_alipy = (ImageView) findViewById(MResource.getIdByName(instance, "id", "img_check_alipy"));// 标记
		img_check_wechat = (ImageView) findViewById(MResource.getIdByName(instance, "id", "img_check_wechat"));// 标记
		img_check_fan = (ImageView) findViewById(MResource.getIdByName(instance, "id", "img_check_fan"));// 标记
		img_check_gamepay = (ImageView) findViewById(MResource.getIdByName(instance, "id", "img_check_gamepay"));// 标记

		alipy = (LinearLayout) findViewById(MResource.getIdByName(instance, "id", "alipy"));
		wechat = (LinearLayout) findViewById(MResource.getIdByName(instance, "id", "wechat"));
		fan = (LinearLayout) findViewById(MResource.getIdByName(instance, "id", "fan"));
		gamepay = (LinearLayout) findViewById(MResource.getIdByName(instance, "id", "gamepay"));
		
		tv_pay_type = (TextView) findViewById(MResource.getIdByName(instance, "id", "tv_pay_type"));// 标记
		tv_wechat_type = (TextView) findViewById(MResource.getIdByName(instance, "id", "tv_wechat_type"));// 标记
		tv_fan_type = (TextView) findViewById(MResource.getIdByName(instance, "id", "tv_fan_type"));// 标记
		tv_gamepay_type = (TextView) findViewById(MResource.getIdByName(instance, "id", "tv_gamepay_type"));
	}
	/**
	 * 初始化text颜色
	 */
	private void initTextColor() {
		// Resets all four labels to white so the listener that runs next can highlight just one.
		tv_pay_type.setTextColor(Color.WHITE);
		tv_wechat_type.setTextColor(Color.WHITE);
		tv_fan_type.setTextColor(Color.WHITE);
		tv_gamepay_type.setTextColor(Color.WHITE);
	}

	/**
	 * 清除点
	 */
	private void initDot() {
		// INVISIBLE rather than GONE keeps each mark's space in the layout, so rows do not shift
		// when the selection changes.
		img_check_alipy.setVisibility(View.INVISIBLE);
		img_check_wechat.setVisibility(View.INVISIBLE);
		img_check_fan.setVisibility(View.INVISIBLE);
		img_check_gamepay.setVisibility(View.INVISIBLE);
	}

	/**
	 * Opens a popup menu anchored below the tapped icon. The adapter is created once and reused,
	 * but a new PopupWindow is built on every call.
	 */
	private void showPopupWindow(View parent) {
		if (adapter == null) {
			adapter = new ChargeMenuSelectAdapter();
		}
		View view = getLayoutInflater().inflate(MResource.getIdByName(instance, "layout", "yxf_layout_menu_list"), null);
		final ListView lv_menu = (ListView) view.findViewById(MResource.getIdByName(instance, "id", "lv_menu"));
		// The width is fixed at 100dp converted to pixels; the height wraps the list, and the
		// final true makes the popup focusable.
		popupWindow = new PopupWindow(view, DimensionUtil.dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background is set along with setOutsideTouchable so that a touch outside the popup
		// dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 调整popwindow的xPos
		int xPos = 0;
		if (YXFSDKManager.getInstance(instance).isLandscape()) {
			// A negative offset moves the popup left of the anchor's left edge. If dip2px gave 200
			// for 100 and 74 for 37, landscape would give xPos = -200 + 74 = -126, and portrait
			// (35 giving 70) -130.
			xPos =  - popupWindow.getWidth() + DimensionUtil.dip2px(this, 37);
		}else{
			  xPos =  - popupWindow.getWidth()+ DimensionUtil.dip2px(this,35);
		}
		LogUtils.i("xPos = " + xPos);
		popupWindow.showAsDropDown(parent, xPos, 0);
		lv_menu.setCacheColorHint(0);
		lv_menu.setAdapter(adapter);
		lv_menu.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview,
					View view, int position, long row) {
				// Items are matched by label text, so these strings must equal the ones onClick
				// adds to menus.
				String name = menus.get(position);
				popupWindow.dismiss();
				// The contact path forwards the same order extras plus "to" = "charge" and then
				// finishes this screen.
				if ("联系客服".equals(name)) {
					Intent intent = new Intent(instance, CustomerServiceActivity.class);
					intent.putExtra("to", "charge");
					intent.putExtra("roleid", roleid);
					intent.putExtra("money", charge_money);
					intent.putExtra("serverid", serverid);
					intent.putExtra("productname", productname);
					intent.putExtra("productdesc", productdesc);
					intent.putExtra("fcallbackurl", fcallbackurl);
					intent.putExtra("attach", attach);
					startActivity(intent);
					finish();
				} else if ("充值说明".equals(name)) {
					// 储值说明
					YXFSDKManager.getInstance(instance).web(instance, ChargeWebActivity.class, "充值说明", "https://api.sdk-vendor.example/sdk/pay_des.html");
				}
			}
		});
	}
	@Override
	public void onClick(View v) {

		// Each branch compares the clicked id with an id resolved by name, since no generated id
		// constants are used.
		if (v.getId() == MResource.getIdByName(instance, "id", "tv_back")) {
			YXFSDKManager.getInstance(instance).showFloatView();
			instance.finish();
		} else if (v.getId() == MResource.getIdByName(instance, "id", "iv_ingame")) {
			// The size check fills the list only once, so tapping the icon again does not add
			// duplicate entries.
			if (menus.size() <= 0) {
				menus.add("联系客服");
				menus.add("充值说明");
			}
			showPopupWindow(v);
		} else if (v.getId() == MResource.getIdByName(instance, "id", "btn_goto_pay")) {
			// Nothing chosen yet: a toast asks the user to pick a method and nothing is launched.
			if (checkpay.equals("checkpay")) {
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
			} else if (checkpay.equals("alipay")) {
				// 跳转支付宝页面
				Intent pay_int = new Intent(this, AlipayActivity.class);
				pay_int.putExtra("roleid", roleid);
				pay_int.putExtra("money", charge_money);
				pay_int.putExtra("serverid", serverid);
				pay_int.putExtra("productname", productname);
				pay_int.putExtra("productdesc", productdesc);
				pay_int.putExtra("fcallbackurl", fcallbackurl);
				pay_int.putExtra("attach", attach);
				startActivity(pay_int);
				finish();
			} else if (checkpay.equals("ptb")) {
				// 跳转平台币页面
				Intent pay_int = new Intent(this, PtbActivity.class);
				pay_int.putExtra("roleid", roleid);
				pay_int.putExtra("money", charge_money);
				pay_int.putExtra("serverid", serverid);
				pay_int.putExtra("productname", productname);
				pay_int.putExtra("productdesc", productdesc);
				pay_int.putExtra("fcallbackurl", fcallbackurl);
				pay_int.putExtra("attach", attach);
				startActivity(pay_int);
				finish();
			} else if (checkpay.equals("gamepay")) {
				// 跳转游戏币页面
				Intent pay_int = new Intent(this, GameCurrencyActivity.class);
				pay_int.putExtra("roleid", roleid);
				pay_int.putExtra("money", charge_money);
				pay_int.putExtra("serverid", serverid);
				pay_int.putExtra("productname", productname);
				pay_int.putExtra("productdesc", productdesc);
				pay_int.putExtra("fcallbackurl", fcallbackurl);
				pay_int.putExtra("attach", attach);
				startActivity(pay_int);
				finish();
			} else if (checkpay.equals("nowpay")) {
				// 跳转微信支付页面
				LogUtils.i("--------nowpay---------");
				 Intent pay_int = new Intent(this, NowPayActivity.class);
				 pay_int.putExtra("roleid", roleid);
				 pay_int.putExtra("money", charge_money);
				 pay_int.putExtra("serverid", serverid);
				 pay_int.putExtra("productname", productname);
				 pay_int.putExtra("productdesc", productdesc);
				 pay_int.putExtra("fcallbackurl", fcallbackurl);
				 pay_int.putExtra("attach", attach);
				 startActivity(pay_int);
				 finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The float view is shown again whenever this screen closes through back, matching the
		// back arrow in onClick.
		YXFSDKManager.getInstance(instance).showFloatView();
		instance.finish();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only a release of back restores the float view and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			YXFSDKManager.getInstance(instance).showFloatView();
			instance.finish();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	// =============================== 充值选择菜单列表适配器(ChargeMenuSelectAdapter) ===========================
	
	private class ChargeMenuSelectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count is read live from menus, so the list reflects entries added before the
			// popup was shown.
			return menus.size();
		}
		
		@Override
		public Object getItem(int position) {
			return menus.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			// A recycled row view is reused when the ListView supplies one; a new row is inflated
			// only when convertView is null.
			if (convertView == null) {
				view = getLayoutInflater().inflate(MResource.getIdByName(instance, "layout", "yxf_layout_menu_list_item"), null);
				} else {
						view = convertView;
				}
			TextView tv = (TextView) view.findViewById(MResource.getIdByName(instance, "id", "tv_menuname"));
			tv.setText(menus.get(position));
				return view;
		}
	}
	// ======================================== ChargeMenuSelectAdapter end ====================================
	
	/**
	 * 获取wechat——key
	 */
	private class GetWechatKeyAsyTask extends AsyncTask<Void, Void, ResultCode> {
		@Override
		protected ResultCode doInBackground(Void... params) {
			// Sends {"getWxInfo": {appid, serverid, gameid, userid, memkey, agent}} through
			// GetDataImpl.getWxInfo; a JSONException leaves code null.
			JSONObject jsonObject;
			ResultCode code = null;
			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("appid", YXFAppService.appid);
				jsonData.put("serverid", serverid);
				jsonData.put("gameid", YXFAppService.gameid);
				// Needs YXFAppService.userinfo to be non-null, as initData does.
				jsonData.put("userid", YXFAppService.userinfo.userid);
				jsonData.put("memkey", YXFAppService.ptbkey);
				jsonData.put("agent", YXFAppService.agentid);

				jsonObject = new JSONObject();
				jsonObject.put("getWxInfo", jsonData);
				LogUtils.i(TAG+ "获取key-----jsonObject = " + jsonObject);
				code = GetDataImpl.getInstance(instance).getWxInfo(jsonObject.toString());
				if (code != null) {
					LogUtils.i(TAG + "获取key-----code = " + code.code);
					LogUtils.i(TAG + "获取key-----msg = " + code.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return code;
		}

		@Override
		protected void onPostExecute(ResultCode code) {
			// The result is used only when it is non-null and either DialogUtil.timedOut is false or
			// the call succeeded. A success always stores the key, but a failure shows its toast
			// only while DialogUtil.timedOut is false. A null result, from a JSON error or from
			// getWxInfo, is dropped without any message.
			if (code != null && (!DialogUtil.timedOut || code.code == 1)) {
				super.onPostExecute(code);
				if (code.code == 1) {
					// The key is stored in the static YXFAppService field, so later screens read
					// the fetched value from there.
					YXFAppService.wechat_key = code.wechat_key;
				} else {
					if (null == code.msg || "".equals(code.msg)) {
						// An empty or null message is replaced with Tip.NET_WORSE so the toast
						// never shows blank text.
						code.msg = Tip.NET_WORSE;
					}
					Toast.makeText(instance, code.msg, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	@Override
	protected void onResume() {
		// Only calls through to the framework; no state is refreshed when the screen returns to
		// the foreground.
		super.onResume();
	}
}
