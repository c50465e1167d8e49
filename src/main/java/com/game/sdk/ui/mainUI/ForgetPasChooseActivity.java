/*
 * Lets a user choose phone or email as the way to recover a forgotten password, routing on the
 * contact details passed in. onCreate sets orientation from the SDK manager, inflates the layout
 * by resource name, then runs initView, initData and initOnClick in that order, since listeners
 * can only be attached once the views are found. onClick uses the username, phone and email extras
 * cached by initData: a chosen channel with a non-empty value opens FPPhoneActivity or
 * FPEmailActivity with the username and that value, while a null or empty one opens
 * FPResultActivity with a type of phone or email. Cancel and back both reopen ForgetPasActivity,
 * and every route finishes this screen.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.game.sdk.YXFSDKManager;
import com.game.sdk.util.MResource;
import com.lidroid.xutils.util.LogUtils;

public class ForgetPasChooseActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "-----ForgetPasChooseActivity-----";
	private RelativeLayout title_cancel;
	private LinearLayout phone_bound;
	private LinearLayout email_bound;
	private Activity instance;

	private String username;//用户名
	private String phone;//手机号
	private String email;//email
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(MResource.getIdByName(this, "layout", "yxf_activity_forgetpas_chose"));
		// instance must be assigned before initView, which passes it to MResource to resolve each
		// view id by name.
		instance=this;
		YXFSDKManager.getInstance(instance).getWindow(instance,240,20);
		initView();
		initData();
		initOnClick();
	}
	
	private void initOnClick() {
		title_cancel.setOnClickListener(this);
		phone_bound.setOnClickListener(this);
		email_bound.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		username = intent.getStringExtra("username");//用户名
		phone = intent.getStringExtra("phone");//手机号
		email = intent.getStringExtra("email");//email
		LogUtils.i(TAG+"忘记密码-----username = "+username);
		LogUtils.i(TAG+"忘记密码-----phone = "+phone);
		LogUtils.i(TAG+"忘记密码-----email = "+email);
	}

	private void initView() {
        title_cancel = (RelativeLayout) findViewById(MResource.getIdByName(instance, "id", "title_cancel"));
        phone_bound = (LinearLayout) findViewById(MResource.getIdByName(instance, "id", "phone_bound"));
        email_bound = (LinearLayout) findViewById(MResource.getIdByName(instance, "id", "email_bound"));
    }

	@Override
	public void onClick(View v) {
		// Ids are resolved by name at runtime through MResource, so each branch compares against a
		// fresh lookup rather than an R constant.
		if(v.getId()==MResource.getIdByName(instance, "id", "title_cancel")){
			Intent intent = new Intent(instance,ForgetPasActivity.class);
			startActivity(intent);
			finish();
		}
		if(v.getId()==MResource.getIdByName(instance, "id", "phone_bound")){
			Intent intent=null;
			// A null or empty phone skips the phone flow and opens the result screen tagged
			// type=phone; for example, a phone extra of "" takes this branch.
			if(phone==null||"".equals(phone)){
				intent = new Intent(instance,FPResultActivity.class);
				intent.putExtra("type", "phone");
			}else{
				intent = new Intent(instance,FPPhoneActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("phone", phone);
			}
			startActivity(intent);
			finish();
		}
		if(v.getId()==MResource.getIdByName(instance, "id", "email_bound")){
			Intent intent=null;
			if(email==null||"".equals(email)){
				intent = new Intent(instance,FPResultActivity.class);
				intent.putExtra("type", "email");
			}else{
				intent = new Intent(instance,FPEmailActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("email", email);
			}
			startActivity(intent);
			finish();
		}
		
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity by default, and ForgetPasActivity is
		// started explicitly so back always lands on the previous step.
		super.onBackPressed();
		Intent intent = new Intent(instance,ForgetPasActivity.class);
		startActivity(intent);
		finish();
	}
}
