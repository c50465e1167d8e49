/*
 * Sends a password-recovery email for an account whose username and bound email arrive in the
 * launching Intent. The email is shown after passing through Util.SpiltEmail, while the unaltered
 * address is kept for the request. Tapping send checks the network, shows a progress dialog and
 * runs send_emailAsyTask, which posts a getUserPwd request. On code 1 mHandler opens
 * FPResultActivity with type "success"; otherwise a toast shows the server's message. Cancel and
 * back both return to ForgetPasActivity.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.Tip;
import com.game.sdk.util.Util;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FPEmailActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "-----FPEmailActivity-----";
	private RelativeLayout title_cancel;
	private TextView username;
	private TextView email;
	private TextView send_email;
	private Activity instance;
	/**
	 * What code posted to mHandler after the email request succeeds.
	 */
	private static final int SENDCODE = 1001;
	/**
	 * The address exactly as received, sent to the server in place of the displayed text.
	 */
	private String boundEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(YXFSDKManager.getInstance(this).isLandscape()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(MResource.getIdByName(this, "layout",
				"yxf_activity_fp_email"));
		instance = this;
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);
		initView();
		initData();
		initOnClick();

	}

	private void initOnClick() {
		title_cancel.setOnClickListener(this);
		send_email.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = this.getIntent();
		// The displayed username is also the one sent, read back from this TextView and trimmed.
		username.setText(intent.getStringExtra("username"));
		boundEmail = intent.getStringExtra("email");
		email.setText(Util.SpiltEmail(boundEmail));
	}

	private void initView() {
		title_cancel = (RelativeLayout) findViewById(MResource.getIdByName(
				instance, "id", "title_cancel"));
		username = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"username"));
		email = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"email"));
		send_email = (TextView) findViewById(MResource.getIdByName(instance,
				"id", "send_email"));

	}

	@Override
	public void onClick(View v) {
		// View ids are resolved by name at runtime and compared with the clicked view's id.
		if (v.getId() == MResource.getIdByName(instance, "id", "title_cancel")) {
			Intent intent = new Intent(instance, ForgetPasActivity.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == MResource.getIdByName(instance, "id",
				"send_email")) {
			// With no connection only a toast is shown and the screen stays open.
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT)
						.show();
			} else {
				DialogUtil.showDialog(instance, Tip.SEND_CODE);
				new send_emailAsyTask().execute();

			}
		}
	}

	/**
	 * 请求服务器
	 * 
	 */
	private class send_emailAsyTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		protected ResultCode doInBackground(Void... params) {
			JSONObject jsonObject;
			ResultCode result = null;

			try {
				JSONObject jsonObj = new JSONObject();
				// Fields are nested under "getUserPwd"; type "email" and operatetype 4 are sent
				// with every request from this screen.
				jsonObj.put("type", "email");
				jsonObj.put("username", username.getText().toString().trim());
				jsonObj.put("operatetype", 4);
				jsonObj.put("email", boundEmail);
				jsonObj.put("appid", YXFAppService.appid);
				jsonObject = new JSONObject();
				jsonObject.put("getUserPwd", jsonObj);
				LogUtils.i(TAG + "忘记密码-----邮箱找回-----jsonObject = "
						+ jsonObject);
				result = GetDataImpl.getInstance(instance).getUserPwdEmail(
						jsonObject.toString()); // 通过接口发给服务器数据
				if (result != null) {
					LogUtils.i(TAG + "忘记密码-----邮箱找回-----code = " + result.code);
					LogUtils.i(TAG + "忘记密码-----邮箱找回-----msg = " + result.msg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Null when JSON building fails or no response arrives; onPostExecute reports both as
			// a network failure.
			return result;

		}

		protected void onPostExecute(ResultCode result) {
			// A timed-out dialog with any code other than 1 is reported as a network failure, even
			// when the server replied.
			if (result == null || (DialogUtil.timedOut && result.code != 1)) {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				super.onPostExecute(result);
				if (result.code == 1) {
					// Only success goes through mHandler; a rejected request is shown as a toast
					// right here.
					mHandler.sendEmptyMessage(SENDCODE);
				} else {
					// A missing or empty server message falls back to Tip.NET_WORSE.
					if (null == result.msg || "".equals(result.msg)) {
						result.msg = Tip.NET_WORSE;
					}
					Toast.makeText(instance, result.msg, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				// The dialog is dismissed for every message, before the switch picks a case.
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (msg.what) {
			case SENDCODE:
				Intent intent = new Intent(instance, FPResultActivity.class);
				// The "type" extra tells FPResultActivity which outcome to show.
				intent.putExtra("type", "success");
				instance.startActivity(intent);
				instance.finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Back reopens ForgetPasActivity and finishes this screen.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(instance, ForgetPasActivity.class);
		startActivity(intent);
		finish();
	}
}
