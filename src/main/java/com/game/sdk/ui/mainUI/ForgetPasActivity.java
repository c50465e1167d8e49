/*
 * Collects a username and asks the server which recovery routes the account has, by posting
 * {"forgetPwd": {username, appid}} from an AsyncTask. On a code-1 reply, mHandler opens
 * ForgetPasChooseActivity with the lowercased username and the reply's phone and email; either one
 * is sent as an empty string when the reply has none. Other replies close the dialog and show the
 * server message or a network tip. Cancel and Back both go to LoginActivity as a new task.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.ThreadPoolManager;
import com.game.sdk.util.Tip;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasActivity extends Activity implements OnClickListener {
	private Activity instance;
	private EditText username;
	private RelativeLayout title_cancel;
	private TextView submit;
	private static final String TAG = "-----ForgetPasActivity-----";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		}
		setContentView(MResource.getIdByName(this, "layout",
				"yxf_activity_forget_pas"));
		instance = this;
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);
		initView();
		initData();
		initOnClick();

	}

	private void initOnClick() {
		title_cancel.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	private void initData() {
		// Clears a static flag on LoginActivity each time this screen is created.
		LoginActivity.isShowQuikLogin = false;
	}

	private void initView() {
		title_cancel = (RelativeLayout) findViewById(MResource.getIdByName(
				instance, "id", "title_cancel"));
		username = (EditText) findViewById(MResource.getIdByName(instance, "id",
				"username"));
		submit = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"submit"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName(instance, "id", "title_cancel")) {
			Intent intent = new Intent(instance, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			instance.startActivity(intent);
			finish();
		} else if (v
				.getId() == MResource.getIdByName(instance, "id", "submit")) {
			// Trimmed once and captured as final, so the background task sends exactly what was
			// checked here.
			final String user = username.getText().toString().trim();
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (TextUtils.isEmpty(user)) {
					Toast.makeText(instance, Tip.USERNAME_EMPTY,
							Toast.LENGTH_SHORT).show();
				} else {
					// Closed either in mHandler on success or in one of onPostExecute's two
					// failure branches.
					DialogUtil.showDialog(instance, "正在查询，请稍候...");
					ThreadPoolManager.getInstance().addTask(new Runnable() {
						@Override
						public void run() {
							new ForGetPasAsyTask(user).execute();
						}
					});
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(instance, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		instance.startActivity(intent);
		finish();
	}

	/**
	 * Returns null when building the JSON throws or when ForGetPas returns null.
	 */
	private class ForGetPasAsyTask extends AsyncTask<Void, Void, ResultCode> {
		String user;

		public ForGetPasAsyTask(String user) {
			super();
			this.user = user;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode Result = null;
			try {
				JSONObject paramsObject = new JSONObject();
				paramsObject.put("username", user);
				paramsObject.put("appid", YXFAppService.appid);

				JSONObject finalObject = new JSONObject();
				finalObject.put("forgetPwd", paramsObject);
				LogUtils.i(TAG + "忘记密码-----" + "jsonObject = " + finalObject);
				Result = GetDataImpl.getInstance(instance).ForGetPas(
						finalObject.toString());
				if (Result != null) {
					LogUtils.i(TAG + "忘记密码-----" + "code = " + Result.code);
					LogUtils.i(TAG + "忘记密码-----" + "phone = " + Result.phone);
					LogUtils.i(TAG + "忘记密码-----" + "email = " + Result.email);
					LogUtils.i(TAG + "忘记密码-----" + "msg = " + Result.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return Result;
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			// A null result, or a non-1 code while DialogUtil.timedOut is set, is reported as a
			// network failure.
			if (result != null && (!DialogUtil.timedOut || result.code== 1)) {
				super.onPostExecute(result);
				// Only code 1 reaches mHandler; every other reply is handled in place below.
				if (result.code == 1) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);

				} else {
					// mHandler is not reached on this path, so the dialog has to be dismissed
					// here.
					try {
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (result.msg == null || "".equals(result.msg)) {
						// An empty server message would leave the toast blank, so Tip.NET_WORSE is
						// shown instead.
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

	/**
	 * Handles only what 1, the success message posted from ForGetPasAsyTask.onPostExecute.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ResultCode code = (ResultCode) msg.obj;
				Intent intent = new Intent(instance,
						ForgetPasChooseActivity.class);
				// Reads the field again at this point and lowercases it, while the request sent
				// the trimmed text in its original case; e.g. " Bob " was sent as "Bob" and is
				// passed on as "bob".
				intent.putExtra("username", username.getText().toString().trim().toLowerCase());
				// A null or empty phone is passed as "" so the next screen always gets a non-null
				// extra; email follows the same rule.
				if (code.phone != null && !"".equals(code.phone)) {
					intent.putExtra("phone", code.phone);
				} else {
					intent.putExtra("phone", "");
				}
				if (code.email != null && !"".equals(code.email)) {
					intent.putExtra("email", code.email);
				} else {
					intent.putExtra("email", "");
				}
				startActivity(intent);
				instance.finish();
				break;
			}
		}
	};

}
