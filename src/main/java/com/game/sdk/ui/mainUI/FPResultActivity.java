/*
 * Shows one result screen of the recovery flow and picks its icon and text from the "type" intent
 * extra. "phone" and "email" show the yxf_wrong image with a contact-support message, and
 * "success" shows yxf_true with a mail-sent message. Any other value leaves the layout as it is.
 * The cancel button and Back both return to ForgetPasActivity and finish this screen.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.YXFSDKManager;
import com.game.sdk.util.MResource;

public class FPResultActivity extends Activity implements OnClickListener {
	private Activity instance;
	private RelativeLayout title_cancel;
	private ImageView fp_img;
	private TextView fasle_text;
	private static final String TAG = "-----FPResultActivity-----";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		}
		setContentView(MResource.getIdByName(this, "layout",
				"yxf_activity_fp_false"));
		instance = this;
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);
		// initView must run before initData, which writes into fp_img and fasle_text.
		initView();
		initData();
		initOnClick();
	}

	private void initOnClick() {
		title_cancel.setOnClickListener(this);
	}
	private void initData() {
		// A missing extra gives null, which matches none of the equals checks, so nothing is
		// changed.
		String fasle = getIntent().getStringExtra("type");
		if ("phone".equals(fasle)) {// 账号未绑定手机
			fp_img.setBackgroundResource(MResource.getIdByName(instance,
					"drawable", "yxf_wrong"));
			fasle_text.setText("账号未绑定手机，请联系客服");
		} else if ("email".equals(fasle)) {// 账号未绑定邮箱
			fp_img.setBackgroundResource(MResource.getIdByName(instance,
					"drawable", "yxf_wrong"));
			fasle_text.setText("账号未绑定邮箱，请联系客服");
		} else if ("success".equals(fasle)) {// 邮件发送成功
			fp_img.setBackgroundResource(MResource.getIdByName(instance,
					"drawable", "yxf_true"));
			fasle_text.setText("邮件发送成功，请登录邮箱查看");
		}
	}

	private void initView() {
		title_cancel = (RelativeLayout) findViewById(MResource.getIdByName(
				instance, "id", "title_cancel"));
		fasle_text = (TextView) findViewById(MResource.getIdByName(instance,
				"id", "fasle_text"));
		fp_img = (ImageView) findViewById(MResource.getIdByName(instance, "id",
				"fp_img"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName(instance, "id", "title_cancel")) {
			Intent intent = new Intent(instance, ForgetPasActivity.class);
			instance.startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, ForgetPasActivity is started explicitly, the same as
		// the cancel button does.
		super.onBackPressed();
		Intent intent = new Intent(instance, ForgetPasActivity.class);
		instance.startActivity(intent);
		finish();
	}

}
