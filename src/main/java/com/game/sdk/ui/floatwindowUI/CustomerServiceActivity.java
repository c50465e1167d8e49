/*
 * Shows a customer-service screen that fills its qq, phone and wechat rows from static
 * YXFAppService values and passes each tapped row's trimmed text to the matching KeFuUtil call.
 * onCreate sets orientation from YXFSDKManager and sizes the window, then runs initView, initData
 * and initOnClick in that order, because the last two use the views that initView finds. If the
 * launching intent has "to" equal to "charge", initData keeps the order extras. Leaving through
 * the cancel title or the back key then reopens ChargeActivity with those extras; any other "to"
 * value, or none, returns to FloatActivity.
 */
package com.game.sdk.ui.floatwindowUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.ui.mainUI.ChargeActivity;
import com.game.sdk.util.KeFuUtil;
import com.game.sdk.util.MResource;
import com.lidroid.xutils.util.LogUtils;

public class CustomerServiceActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "-----CustomerServiceActivity-----";

	/**
	 * Set to this activity in onCreate before initView runs, because initView and the KeFuUtil
	 * calls use it as the Context.
	 */
	private Activity instance;
	private RelativeLayout title_cancel;
	private TextView qq, phone, wechat, net;
	private LinearLayout qq_ll, phone_ll, wechat_ll, net_ll;
	/**
	 * These order fields are filled only when toActivity is "charge", and are read only to rebuild
	 * the ChargeActivity intent. On any other route they stay null.
	 */
	private String roleid, serverid, productname, productdesc, fcallbackurl,
			attach;
	private String title;
	/**
	 * Holds the "to" extra, or null when it is absent. The literal-first "charge".equals check
	 * sends null to the FloatActivity route without throwing.
	 */
	private String toActivity;
	private int charge_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(MResource.getIdByName(this, "layout",
				"yxf_activity_customer_service"));
		instance = CustomerServiceActivity.this;
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);
		title = "客服中心";
		initView();
		initData();
		initOnClick();
	}

	private void initOnClick() {
		// Each text view and its enclosing row get the same listener, so a tap on either one
		// reaches the same branch in onClick.
		qq.setOnClickListener(this);
		phone.setOnClickListener(this);
		wechat.setOnClickListener(this);
		net.setOnClickListener(this);
		qq_ll.setOnClickListener(this);
		phone_ll.setOnClickListener(this);
		wechat_ll.setOnClickListener(this);
		net_ll.setOnClickListener(this);
		title_cancel.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		toActivity = intent.getStringExtra("to");
		qq.setText(YXFAppService.service_qq);
		phone.setText(YXFAppService.service_tel);
		wechat.setText(YXFAppService.wechat);

		if ("charge".equals(toActivity)) {
			roleid = intent.getStringExtra("roleid");
			serverid = intent.getStringExtra("serverid");
			// Defaults to 0 when the "money" extra is missing, and is passed back unchanged as
			// "money" when the screen returns to ChargeActivity.
			charge_money = intent.getIntExtra("money", 0);
			productname = intent.getStringExtra("productname");
			productdesc = intent.getStringExtra("productdesc");
			fcallbackurl = intent.getStringExtra("fcallbackurl");
			attach = intent.getStringExtra("attach");
		}
	}

	private void initView() {
		title_cancel = (RelativeLayout) findViewById(MResource.getIdByName(
				instance, "id", "title_cancel"));
		qq = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"kefu_qq"));
		phone = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"kefu_phone"));
		wechat = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"kefu_wechat"));
		net = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"kefu_net"));
		qq_ll = (LinearLayout) findViewById(MResource.getIdByName(instance,
				"id", "kefu_qq_ll"));
		phone_ll = (LinearLayout) findViewById(MResource.getIdByName(instance,
				"id", "kefu_phone_ll"));
		wechat_ll = (LinearLayout) findViewById(MResource.getIdByName(instance,
				"id", "kefu_wechat_ll"));
		net_ll = (LinearLayout) findViewById(MResource.getIdByName(instance,
				"id", "kefu_net_ll"));
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up by resource name on every click with the same names initView used, so
		// a renamed layout id must change in both places.
		if (v.getId() == MResource
				.getIdByName(CustomerServiceActivity.this, "id", "title_cancel")) {
			Intent intent = null;
			if ("charge".equals(toActivity)) {
				intent = new Intent(CustomerServiceActivity.this,
						ChargeActivity.class);
				intent.putExtra("roleid", roleid);
				intent.putExtra("money", charge_money);
				intent.putExtra("serverid", serverid);
				intent.putExtra("productname", productname);
				intent.putExtra("productdesc", productdesc);
				intent.putExtra("fcallbackurl", "");
				intent.putExtra("attach", attach);
			} else {
				intent = new Intent(CustomerServiceActivity.this,
						FloatActivity.class);
			}
			// finish runs after startActivity, so this screen is removed and the chosen
			// destination replaces it.
			startActivity(intent);
			finish();
		} else if (v.getId() == MResource.getIdByName(
				CustomerServiceActivity.this, "id", "kefu_qq")
				|| v.getId() == MResource.getIdByName(
						CustomerServiceActivity.this, "id", "kefu_qq_ll")) {// QQ联系
			// The trimmed on-screen text is the value KeFuUtil receives, so whatever initData
			// displayed is what gets used.
			KeFuUtil.initQQ(instance, qq.getText().toString().trim());
		} else if (v.getId() == MResource.getIdByName(
				CustomerServiceActivity.this, "id", "kefu_phone")
				|| v.getId() == MResource.getIdByName(
						CustomerServiceActivity.this, "id", "kefu_phone_ll")) {// 拨号联系
			KeFuUtil.initPhone(instance, phone.getText().toString().trim());
		} else if (v.getId() == MResource.getIdByName(
				CustomerServiceActivity.this, "id", "kefu_wechat")
				|| v.getId() == MResource.getIdByName(
						CustomerServiceActivity.this, "id", "kefu_wechat_ll")) {// 复制公众号
			KeFuUtil.initWeChat(instance, wechat.getText().toString().trim());
		} else if (v.getId() == MResource.getIdByName(
				CustomerServiceActivity.this, "id", "kefu_net")
				|| v.getId() == MResource.getIdByName(
						CustomerServiceActivity.this, "id", "kefu_net_ll")) {// 联系网址
			KeFuUtil.initNet(instance, net.getText().toString().trim());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.i(TAG + "kefu" + "-----requestCode = " + requestCode);
		LogUtils.i(TAG + "kefu" + "-----resultCode = " + resultCode);
		LogUtils.i(TAG + "kefu" + "-----data = " + data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.i(TAG + "onResume");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Builds the same intent as the cancel branch of onClick from the same fields, so the back
		// key and the title button both lead to the same screen.
		Intent intent = null;
		if ("charge".equals(toActivity)) {
			intent = new Intent(CustomerServiceActivity.this,
					ChargeActivity.class);
			intent.putExtra("roleid", roleid);
			intent.putExtra("money", charge_money);
			intent.putExtra("serverid", serverid);
			intent.putExtra("productname", productname);
			intent.putExtra("productdesc", productdesc);
			intent.putExtra("fcallbackurl", "");
			intent.putExtra("attach", attach);
		} else {
			intent = new Intent(CustomerServiceActivity.this,
					FloatActivity.class);
		}
		startActivity(intent);
		instance.finish();
	}

}
