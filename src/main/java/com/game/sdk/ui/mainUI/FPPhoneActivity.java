/*
 * Drives the phone step of password recovery: it shows the account name and the bound phone number
 * passed in by the previous screen, requests an SMS code for that phone, then submits the code
 * with a new password. Both requests are built as JSON inside AsyncTasks, and a code-1 reply is
 * posted to mHandler, which updates the UI. The code request stores the returned session id in the
 * sessionId view and starts a 120-second resend countdown. Submission reads that stored id, so a
 * code must be requested first. On success, the saved login for the user is rewritten and the
 * login screen opens.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.ThreadPoolManager;
import com.game.sdk.util.Tip;
import com.game.sdk.util.Util;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FPPhoneActivity extends Activity implements OnClickListener {
	private Activity instance;
	private RelativeLayout title_cancel;
	private TextView username;
	private TextView phoneNum;
	private TextView get_code;
	private TextView submit;
	private EditText new_pas;
	private EditText code;
	/**
	 * Holds the session id from the last successful SMS request; it is the only state passed from
	 * the code step to the submit step, and onClick refuses submission while it is empty.
	 */
	private TextView sessionId;
	/**
	 * Raw value of the "phone" extra, sent unchanged in both requests, while the screen shows the
	 * Util.SpiltPhone form of it.
	 */
	private String boundPhone;
	/**
	 * Message codes mHandler switches on; each is sent only when the matching task gets a reply
	 * with code 1.
	 */
	private final static int SENDCODE = 1001;
	private final static int SUBMIT = 1002;
	private static final String TAG = "-----FPPhoneActivity-----";
	/**
	 * Created in initData, started only after a successful code request and cancelled in
	 * onDestroy, so it never outlives the activity.
	 */
	TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		}
		setContentView(MResource.getIdByName(this, "layout",
				"yxf_activity_fp_phone"));
		instance = this;
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);
		// initView must run first, because initData and initOnClick both dereference the view
		// fields it assigns.
		initView();
		initData();
		initOnClick();

	}

	private void initOnClick() {
		title_cancel.setOnClickListener(this);
		get_code.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		username.setText(intent.getStringExtra("username"));
		boundPhone = intent.getStringExtra("phone");
		phoneNum.setText(Util.SpiltPhone(boundPhone));

		// 120000 ms total with 1000 ms ticks, so the get_code button counts down about two minutes
		// one second at a time.
		time = new TimeCount(120000, 1000);

		// Starting empty makes the submit button refuse to send until a code request has
		// succeeded.
		sessionId.setText("");
	}

	private void initView() {
		title_cancel = (RelativeLayout) findViewById(MResource.getIdByName(
				instance, "id", "title_cancel"));

		username = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"username"));
		phoneNum = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"phone"));
		get_code = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"get_code"));
		submit = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"submit"));

		sessionId = (TextView) findViewById(MResource.getIdByName(instance,
				"id", "sessionId"));
		code = (EditText) findViewById(MResource.getIdByName(instance, "id",
				"code"));
		new_pas = (EditText) findViewById(MResource.getIdByName(instance, "id",
				"new_pas"));
	}

	@Override
	public void onClick(View v) {
		// Layout ids are resolved by name through MResource on every click and compared with the
		// clicked view's id.
		if (v.getId() == MResource.getIdByName(instance, "id", "title_cancel")) {
			Intent intent = new Intent(instance, ForgetPasActivity.class);
			instance.startActivity(intent);
			finish();
		} else if (v.getId() == MResource.getIdByName(instance, "id",
				"get_code")) {
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT)
						.show();
			} else {
				// This dialog is closed either by mHandler on success or in the task's failure
				// branch.
				DialogUtil.showDialog(instance, Tip.SEND_CODE);
				ThreadPoolManager.getInstance().addTask(new Runnable() {

					@Override
					public void run() {
						new get_codeAsyTask().execute();
					}
				});
			}
		} else if (v
				.getId() == MResource.getIdByName(instance, "id", "submit")) {
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT)
						.show();
			} else {

				// An empty session id means no code request has succeeded yet, so the request is
				// stopped here before any network call.
				if (TextUtils.isEmpty(sessionId.getText().toString().trim())) {
					Toast.makeText(instance, "验证码错误,请重新输入",
							Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.isEmpty(code.getText().toString().trim())) {
						Toast.makeText(instance, Tip.SEND_CODE_EMPTY,
								Toast.LENGTH_SHORT).show();
					} else {
						if (TextUtils.isEmpty(new_pas.getText().toString()
								.trim())) {
							Toast.makeText(instance, Tip.PASSWORD_EMPTY,
									Toast.LENGTH_SHORT).show();
						} else {
							// The trimmed password must be 6 to 16 characters, and Util.isRule
							// must return false; for example "abc12" (5 characters) is rejected
							// and the field is cleared.
							if (new_pas.getText().toString().trim().length() < 6
									|| new_pas.getText().toString().trim()
											.length() > 16
									|| Util.isRule(new_pas.getText().toString()
											.trim())) {
								Toast.makeText(instance, "密码只能由6至16位英文或数字组成，请重新输入",
										Toast.LENGTH_SHORT).show();
								new_pas.setText("");
							} else {
								DialogUtil.showDialog(instance, "正在提交，请稍候...");
								ThreadPoolManager.getInstance().addTask(
										new Runnable() {
											@Override
											public void run() {
												new SubmitAsyTask().execute();
											}
										});
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(instance, ForgetPasActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		time.cancel();
	}

	/**
	 * Every message first dismisses the progress dialog; any exception from that is caught so the
	 * result is still handled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (msg.what) {
			case SENDCODE:
				ResultCode sendResult = (ResultCode) msg.obj;
				// Stored here so that SubmitAsyTask later sends it as "sessionid".
				sessionId.setText(sendResult.sessionId);
				LogUtils.i(TAG + "忘记密码-----手机找回-----获取验证码-----"
						+ "sessionId = " + sessionId.getText().toString().trim());
				// Starting the countdown makes onTick disable get_code until onFinish re-enables
				// it.
				time.start();
				Toast.makeText(instance, Tip.SEND_SMS_CODE_SUCCESS,
						Toast.LENGTH_SHORT).show();
				break;
			case SUBMIT:
				ResultCode submitResult = (ResultCode) msg.obj;
				Toast.makeText(instance, submitResult.msg, Toast.LENGTH_SHORT).show();
				// Replaces this user's stored login entry with one saved with an empty string as
				// its second argument.
				UserLoginInfodao.getInstance(instance).deleteUserLoginByName(
						username.getText().toString());
				UserLoginInfodao.getInstance(instance).saveUserLoginInfo(
						username.getText().toString(), "");
				Intent login_int = new Intent(instance, LoginActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is added before LoginActivity starts, and this screen
				// finishes after it.
				login_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				instance.startActivity(login_int);
				instance.finish();
				break;
			}

		}
	};

	/**
	 * Sends {"getMobileSms": {username, appid, mobile, operatetype 4}}; it returns null if
	 * building the JSON throws or if getMobileSms returns null.
	 */
	private class get_codeAsyTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode Result = null;
			try {
				JSONObject paramsObject = new JSONObject();
				paramsObject.put("username", username.getText().toString()
						.trim());
				paramsObject.put("appid", YXFAppService.appid);
				paramsObject.put("mobile", boundPhone);
				paramsObject.put("operatetype", 4);

				JSONObject finalObject = new JSONObject();
				finalObject.put("getMobileSms", paramsObject);
				LogUtils.i(TAG + "忘记密码-----手机找回-----获取验证码-----"
						+ "jsonObject = " + finalObject);
				Result = GetDataImpl.getInstance(instance).getMobileSms(
						finalObject.toString());
				if (Result != null) {
					LogUtils.i(TAG + "忘记密码-----手机找回-----获取验证码-----" + "code = "
							+ Result.code);
					LogUtils.i(TAG + "忘记密码-----手机找回-----获取验证码-----"
							+ "sessionId = " + Result.sessionId);
					LogUtils.i(TAG + "忘记密码-----手机找回-----获取验证码-----" + "msg = "
							+ Result.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return Result;
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			// The result is used only if it is non-null and either DialogUtil.timedOut is false or the
			// code is 1. Otherwise the dialog is dismissed and a network toast is shown.
			if (result != null && (!DialogUtil.timedOut || result.code== 1)) {
				super.onPostExecute(result);
				// A code of 1 is the only success case; any other code shows the server message,
				// or Tip.SEND_CODE_FAIL when that message is null or empty.
				if (result.code == 1) {
					Message msg = new Message();
					msg.obj = result;
					msg.what = SENDCODE;
					mHandler.sendMessage(msg);
				} else {
					if (result.msg == null || "".equals(result.msg)) {
						result.msg = Tip.SEND_CODE_FAIL;
					}
					Toast.makeText(instance, result.msg, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * onTick disables get_code and shows the whole seconds left, e.g. 59500 ms left shows "59秒";
	 * onFinish makes it clickable again with the resend text.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			get_code.setText("重新发送");
			get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			get_code.setClickable(false);
			get_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Sends the username, bound phone, appid, stored session id, entered SMS code, new password,
	 * type "mobile" and device "2" under the "getUserPwd" key.
	 */
	private class SubmitAsyTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode Result = null;
			try {
				JSONObject paramsObject = new JSONObject();
				paramsObject.put("type", "mobile");
				paramsObject.put("username", username.getText().toString()
						.trim());
				paramsObject.put("mobile", boundPhone);
				paramsObject.put("appid", YXFAppService.appid);
				paramsObject
						.put("sessionid", sessionId.getText().toString().trim());
				paramsObject.put("smscode", code.getText().toString().trim());
				paramsObject.put("newpwd", new_pas.getText().toString().trim());
				paramsObject.put("device", "2");
				JSONObject finalObject = new JSONObject();
				finalObject.put("getUserPwd", paramsObject);
				Result = GetDataImpl.getInstance(instance).getUserPwdMobile(
						finalObject.toString());
				if (Result != null) {
					LogUtils.i(TAG + "忘记密码-----手机找回-----" + "code = "
							+ Result.code);
					LogUtils.i(TAG + "忘记密码-----手机找回-----" + "msg = "
							+ Result.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return Result;
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			// The same acceptance rule as the code request applies; a null or empty failure
			// message is replaced with Tip.NET_WORSE.
			if (result != null && (!DialogUtil.timedOut || result.code== 1)) {
				super.onPostExecute(result);
				if (result.code == 1) {
					Message msg = new Message();
					msg.what = SUBMIT;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} else {
					if (result.msg == null || "".equals(result.msg)) {
						result.msg = Tip.NET_WORSE;
					}
					Toast.makeText(instance, result.msg, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
