/*
 * Binds an email address to the logged-in user in two network steps: getCodeAsyTask requests a
 * code for the typed address, and SubmitAsyTask sends that code with the session id and password.
 * Each task builds its JSON in doInBackground from the form fields and YXFAppService. Back on the
 * UI thread it either shows a toast at once or posts a Message to mHandler, which dismisses the
 * progress dialog and applies the result. The sessionid TextView carries state between the steps:
 * the code response writes into it and the bind request reads it. The cancel title, the back key
 * and a successful bind each open UserCenterActivity with "page" 4.
 */
package com.game.sdk.ui.floatwindowUI;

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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.Tip;
import com.game.sdk.util.Util;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailBoundActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "-----EmailBoundActivity-----";

	private Activity instance;
	private RelativeLayout title_cancel;
	private TextView submit;
	private TextView get_code;
	private EditText code;
	private EditText new_email;
	private EditText pas;
	/**
	 * A 120-second countdown that keeps get_code unclickable after a code is sent. It is created
	 * in initData and cancelled in onDestroy.
	 */
	TimeCount time;

	/**
	 * A view used as storage for the server session id. It is cleared in initData, written by the
	 * SENDCODE case of mHandler, and read by SubmitAsyTask.
	 */
	private TextView sessionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(MResource.getIdByName(this, "layout",
				"yxf_activity_email_bound"));
		instance = EmailBoundActivity.this;
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);
		initView();
		// Must follow initView, because it writes to the sessionId view that initView looks up.
		initData();
		initOnClick();
	}

	private void initOnClick() {
		title_cancel.setOnClickListener(this);
		submit.setOnClickListener(this);
		get_code.setOnClickListener(this);
	}

	private void initData() {
		// 1000 * 120 = 120000 ms in total with 1000 ms ticks. onTick's integer division turns, for
		// example, 119500 ms into 119.
		time = new TimeCount(1000 * 120, 1000);
		sessionId.setText("");
	}

	private void initView() {
		title_cancel = (RelativeLayout) findViewById(MResource.getIdByName(
				instance, "id", "title_cancel"));
		submit = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"submit"));
		get_code = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"get_code"));
		sessionId = (TextView) findViewById(MResource.getIdByName(instance,
				"id", "sessionid"));
		code = (EditText) findViewById(MResource.getIdByName(instance, "id",
				"code"));
		new_email = (EditText) findViewById(MResource.getIdByName(instance,
				"id", "new_email"));
		pas = (EditText) findViewById(MResource
				.getIdByName(instance, "id", "pas"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName(instance, "id", "title_cancel")) {
			Intent intent = new Intent(instance, UserCenterActivity.class);
			// Page 4 is the value this screen always passes back to UserCenterActivity, on every
			// exit path.
			intent.putExtra("page", 4);
			startActivity(intent);
			instance.finish();
		} else if (v.getId() == MResource
				.getIdByName(instance, "id", "get_code")) {
			// The connectivity check comes before the format check, so an offline user sees the
			// network toast even when the address is malformed.
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String email = new_email.getText().toString().trim();
			if (!Util.isEmail(email)) {// 判断邮箱是否格式正确

				Toast.makeText(instance, Tip.EMAIL_FALSE, Toast.LENGTH_SHORT)
						.show();
				// A malformed address is cleared from the field, so the user retypes it rather
				// than edits it.
				new_email.setText("");
				return;
			}
			// The dialog is shown before the task starts. Every outcome path in onPostExecute or
			// mHandler calls dismissDialog.
			DialogUtil.showDialog(instance, Tip.SEND_CODE);
			new getCodeAsyTask().execute();
		}
		// This is a separate if rather than an else-if. The ids of title_cancel, get_code and
		// submit differ, so only one branch acts on any click.
		if (v.getId() == MResource.getIdByName(instance, "id", "submit")) {
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String email = new_email.getText().toString().trim();
			if (!Util.isEmail(email)) {// 判断邮箱是否格式正确

				Toast.makeText(instance, Tip.EMAIL_FALSE, Toast.LENGTH_SHORT)
						.show();
				new_email.setText("");
				return;
			}
			if (TextUtils.isEmpty(new_email.getText().toString().trim())) {
				Toast.makeText(instance, Tip.EMAIL_EMPTY, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (TextUtils.isEmpty(code.getText().toString().trim())) {
				Toast.makeText(instance, Tip.SEND_CODE_EMPTY,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(pas.getText().toString().trim())) {
				Toast.makeText(instance, Tip.PASSWORD_EMPTY, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The typed password is compared with the cached YXFAppService.userinfo.password after
			// trimming, locally, before any request is sent.
			if (!YXFAppService.userinfo.password.equals(pas.getText().toString()
					.trim())) {

				Toast.makeText(instance, Tip.PASSWORD_FAIL, Toast.LENGTH_SHORT)
						.show();
				pas.setText("");
				return;
			}
			DialogUtil.showDialog(this, "正在绑定，请稍候...");
			new SubmitAsyTask().execute();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(instance, UserCenterActivity.class);
		intent.putExtra("page", 4);
		startActivity(intent);
		instance.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		time.cancel();
	}

	private class SubmitAsyTask extends
			AsyncTask<Void, Void, com.game.sdk.domain.ResultCode> {

		@Override
		protected com.game.sdk.domain.ResultCode doInBackground(Void... params) {
			// Stays null if building the JSON throws or EmailBound returns null. onPostExecute
			// treats null as a network failure.
			com.game.sdk.domain.ResultCode resultCode = null;
			try {
				JSONObject object = new JSONObject();
				object.put("username", YXFAppService.userinfo.username);
				object.put("appid", YXFAppService.appid);
				// Reads whatever the code step left in the view. If no code was requested, this is
				// the empty string set in initData.
				object.put("sessionid", sessionId.getText().toString().trim());
				object.put("emailcode", code.getText().toString().trim());
				object.put("email", new_email.getText().toString().trim());
				object.put("userpwd", pas.getText().toString().trim());
				object.put("unbund", "0");

				JSONObject jsonObject = new JSONObject();
				// The payload is nested under one key, so the body has the form
				// {"userBindEmail":{...}}.
				jsonObject.put("userBindEmail", object);
				resultCode = GetDataImpl.getInstance(instance).EmailBound(
						jsonObject.toString());
				if (resultCode != null) {
					LogUtils.i(TAG + "邮箱绑定" + "-----code = "
							+ resultCode.code);
					LogUtils.i(TAG + "邮箱绑定" + "-----msg = "
							+ resultCode.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(
				com.game.sdk.domain.ResultCode resultCode) {
			// A null result, or a failure while DialogUtil.timedOut is set, shows the generic network
			// toast. A failure with the flag clear reaches the else branch and shows the server
			// message.
			if (resultCode == null
					|| (DialogUtil.timedOut && resultCode.code != 1)) {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			super.onPostExecute(resultCode);
			// A code of 1 means success. The result is handed to mHandler, where the BOUND case
			// shows the message and updates the cached email.
			if (resultCode.code == 1) {
				Message msg = new Message();
				msg.what = BOUND;
				msg.obj = resultCode;
				mHandler.sendMessage(msg);
			} else {
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// When the server sends an empty or missing message, the generic network text is
				// shown instead.
				if (resultCode.msg == null
						|| "".equals(resultCode.msg)) {
					resultCode.msg = Tip.NET_WORSE;
				}
				Toast.makeText(instance, resultCode.msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private final int BOUND = 1001;

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs the activity.
	 * handleMessage therefore runs on that thread and can touch the views.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case BOUND:
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				com.game.sdk.domain.ResultCode resultCode = (com.game.sdk.domain.ResultCode) msg.obj;
				// Even on success the toast needs text, so an empty server message falls back to
				// the network tip.
				if (resultCode.msg == null || resultCode.msg.equals("")) {
					resultCode.msg = Tip.NET_WORSE;
				}
				Toast.makeText(instance, resultCode.msg, Toast.LENGTH_SHORT)
						.show();
				// The cached email is taken from the input field at the time of handling, not from
				// the server response.
				YXFAppService.userinfo.email = new_email.getText().toString()
						.trim();
				Intent intent = new Intent(instance, UserCenterActivity.class);
				intent.putExtra("page", 4);
				startActivity(intent);
				instance.finish();
				break;
			case SENDCODE:
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				com.game.sdk.domain.ResultCode rc = (com.game.sdk.domain.ResultCode) msg.obj;
				// The session id is stored before code is checked, so a later submit sends
				// whatever the server returned, even after a failed send.
				sessionId.setText(rc.sessionId);
				if (rc.code == 1) {
					// The countdown starts only after a successful send, so get_code stays
					// clickable when a send fails.
					time.start();
					Toast.makeText(instance, Tip.SEND_EMAIL_CODE_SUCCESS,
							Toast.LENGTH_SHORT).show();
				} else {
					if (rc.msg == null || "".equals(rc.msg)) {
						rc.msg = Tip.SEND_CODE_FAIL;
					}
					Toast.makeText(instance, rc.msg, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	private class getCodeAsyTask extends
			AsyncTask<Void, Void, com.game.sdk.domain.ResultCode> {

		@Override
		protected com.game.sdk.domain.ResultCode doInBackground(Void... params) {
			com.game.sdk.domain.ResultCode resultCode = null;
			try {
				JSONObject object = new JSONObject();
				object.put("username", YXFAppService.userinfo.username);
				object.put("appid", YXFAppService.appid);
				object.put("email", new_email.getText().toString().trim());
				object.put("unbund", 0);
				object.put("operatetype", 3);

				JSONObject jsonObject = new JSONObject();
				// The request is wrapped under the getEmailCode key and logged before it is sent.
				jsonObject.put("getEmailCode", object);
				LogUtils.i(TAG + "邮箱绑定" + "-----jsonObject = " + jsonObject);
				resultCode = GetDataImpl.getInstance(instance).getEmailCode(
						jsonObject.toString());
				if (resultCode != null) {
					LogUtils.i(TAG + "邮箱绑定" + "-----code = "
							+ resultCode.code);
					LogUtils.i(TAG + "邮箱绑定" + "-----msg = "
							+ resultCode.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A JSONException leaves the result null, which onPostExecute reports with the network
			// toast.
			return resultCode;
		}

		@Override
		protected void onPostExecute(
				com.game.sdk.domain.ResultCode resultCode) {
			// A null result gives the network toast. A failure while DialogUtil.timedOut is set gives
			// the send-fail toast. Anything else, including a failure with the flag clear, goes to
			// mHandler, where rc.code decides.
			if (resultCode == null) {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (DialogUtil.timedOut && resultCode.code != 1) {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance, Tip.SEND_CODE_FAIL,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				super.onPostExecute(resultCode);
				Message msg = new Message();
				msg.what = SENDCODE;
				msg.obj = resultCode;
				mHandler.sendMessage(msg);
			}
		}
	}

	private final int SENDCODE = 1003;

	/**
	 * Disables get_code while the timer runs and restores it with the resend label when the timer
	 * finishes.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			get_code.setText("重新发送");
			get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			get_code.setClickable(false);
			// For example, 45300 ms remaining displays as "45秒", because the division truncates
			// toward zero.
			get_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
