/*
 * Binds a phone number to the logged-in account in two server round trips. The code request sends
 * the number with operatetype 2. The bind request sends the number, the SMS code, the typed
 * password and the session id that the code reply wrote into the sessionId view. Each trip runs in
 * an AsyncTask that reads the EditTexts, builds a nested JSON body, and then either toasts a
 * failure or hands the ResultCode to mHandler as SENDCODE or BOUND. The cancel button, the back
 * key and a successful bind each reopen UserCenterActivity with page 4 and finish this screen.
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

/**
 * 手机绑定
 */
public class PhoneBoundActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "-----PhoneBoundActivity-----";
	
	/**
	 * Assigned in onCreate before initView, because every MResource lookup in initView passes it
	 * as the context; a null context there would break the view lookups.
	 */
	private Activity instance;
	
	private RelativeLayout title_cancel;
	private TextView get_code, submit, sessionId;
	private EditText new_phone, code, pas;
	/**
	 * Created in initData and started only after a successful code reply; onDestroy cancels it.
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
		
		// The layout id is resolved by name at runtime through MResource rather than through a
		// generated R constant.
		setContentView(MResource.getIdByName(PhoneBoundActivity.this, "layout", "yxf_activity_phone_bound"));
		instance = this;
		
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);
		
		// Order matters: initView fills the view fields, initData writes to sessionId, and
		// initOnClick attaches listeners to views that must already exist.
		initView();
		initData();
		initOnClick();
	}
	
	private void initOnClick() {
		title_cancel.setOnClickListener(this);
		submit.setOnClickListener(this);
		get_code.setOnClickListener(this);
	}
	
	private void initData() {
		// 120000 ms in 1000 ms steps gives about 120 ticks, so the code button stays locked for
		// two minutes.
		time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
		
		// A bind submitted before any code reply therefore sends an empty sessionid.
		sessionId.setText("");
	}
	
	private void initView() {
		
		title_cancel = (RelativeLayout) findViewById(MResource.getIdByName(instance, "id", "title_cancel"));
		get_code = (TextView) findViewById(MResource.getIdByName(instance, "id", "get_code"));
		submit = (TextView) findViewById(MResource.getIdByName(instance, "id", "submit"));
		
		sessionId = (TextView) findViewById(MResource.getIdByName(instance, "id", "sessionId"));
		
		new_phone = (EditText) findViewById(MResource.getIdByName(instance, "id", "new_phone"));
		
		code = (EditText) findViewById(MResource.getIdByName(instance, "id", "code"));
		pas = (EditText) findViewById(MResource.getIdByName(instance, "id", "pas"));
		
	}
	
	@Override
	public void onClick(View v) {
		// 返回用户中心
		if (v.getId() == MResource.getIdByName(instance, "id", "title_cancel")) {
			Intent intent = new Intent(instance, UserCenterActivity.class);
			intent.putExtra("page", 4);
			startActivity(intent);
			instance.finish();
		} else
		
		// 绑定
		if (v.getId() == MResource.getIdByName(instance, "id", "submit")) {
			
			// Checks run in order, and the first failure toasts and stops: network, empty phone,
			// phone format, empty code, empty password, then a password match.
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(new_phone.getText().toString().trim())) {
				Toast.makeText(instance, Tip.PHONE_EMPTY, Toast.LENGTH_SHORT).show();
			} else if (!Util.isPhone(new_phone.getText().toString().trim())) {
				Toast.makeText(instance, Tip.PHONE_FALSE, Toast.LENGTH_SHORT).show();
				new_phone.setText("");
			} else if (TextUtils.isEmpty(code.getText().toString().trim())) {
				Toast.makeText(instance, Tip.SEND_CODE_EMPTY, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(pas.getText().toString().trim())) {
				Toast.makeText(instance, Tip.PASSWORD_EMPTY, Toast.LENGTH_SHORT).show();
			} else if (!YXFAppService.userinfo.password.equals(pas.getText().toString().trim())) {
				Toast.makeText(instance, Tip.PASSWORD_FAIL, Toast.LENGTH_SHORT).show();
				pas.setText("");
			} else {
				// The dialog is dismissed later in submitAsyTask.onPostExecute or in the BOUND
				// handler case.
				DialogUtil.showDialog(instance, "正在绑定，请稍候...");
				new submitAsyTask().execute();
			}
			
		} else
		
		// 获取验证码
		if (v.getId() == MResource.getIdByName(instance, "id", "get_code")) {
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(new_phone.getText().toString().trim())) {
				Toast.makeText(instance, Tip.PHONE_EMPTY, Toast.LENGTH_SHORT).show();
			} else if (!Util.isPhone(new_phone.getText().toString().trim())) {
				Toast.makeText(instance, Tip.PHONE_FALSE, Toast.LENGTH_SHORT).show();
				new_phone.setText("");
			} else {
				DialogUtil.showDialog(instance, Tip.SEND_CODE);
				new get_codeAsyTask().execute();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; UserCenterActivity is still started
		// afterwards.
		super.onBackPressed();
		Intent intent = new Intent(instance, UserCenterActivity.class);
		intent.putExtra("page", 4);
		startActivity(intent);
		instance.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching get_code after the activity is gone.
		time.cancel();
	}
	
	// 处理消息
	private final int SENDCODE = 1001, BOUND = 1002;
	/**
	 * A no-arg Handler binds to the looper of the thread that creates the activity, so
	 * handleMessage runs on the UI thread and may update views.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDCODE:
				try {
					// A failing dismiss is only printed, so the toast below still appears.
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				ResultCode result = (ResultCode) msg.obj;
				// The session id is stored even when code is not 1, so a later bind uses whatever
				// id the latest reply carried.
				sessionId.setText(result.sessionId);
				
				// Only code 1 starts the countdown; any other code leaves get_code clickable for
				// an immediate retry.
				if (result.code == 1) {
					time.start();
					Toast.makeText(instance, Tip.SEND_SMS_CODE_SUCCESS,
							Toast.LENGTH_SHORT)
							.show();
				} else {
					
					// An empty or missing server message falls back to Tip.SEND_CODE_FAIL.
					if (result.msg == null || "".equals(result.msg)) {
						result.msg = Tip.SEND_CODE_FAIL;
					}
					
					Toast.makeText(instance, result.msg, Toast.LENGTH_SHORT).show();
				}
				
				break;
			
			case BOUND:
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// submitAsyTask posts BOUND only when result.code is 1.
				ResultCode resultCode = (ResultCode) msg.obj;
				
				// On success, an empty server message is replaced by "绑定成功" so the toast is
				// never blank.
				if(resultCode.msg == null || resultCode.msg.equals("")){
					resultCode.msg = "绑定成功";
				}
				Toast.makeText(instance, resultCode.msg, Toast.LENGTH_SHORT).show();
				// The in-memory user record is updated with the trimmed number from the field, not
				// with a value from the reply.
				YXFAppService.userinfo.phone = new_phone.getText().toString().trim();
				
				Intent intent = new Intent(instance, UserCenterActivity.class);
				intent.putExtra("page", 4);
				startActivity(intent);
				instance.finish();
				break;
			}
		}
	};
	
	/**
	 * Requests an SMS code for the typed number and reports the ResultCode back to the UI.
	 */
	private class get_codeAsyTask extends AsyncTask<Void, Void, ResultCode> {
		
		@Override
		protected ResultCode doInBackground(Void... params) {
			
			ResultCode resultCode = null;
			try {
				// The body has the shape
				// {"getMobileSms":{"username":…,"appid":…,"mobile":…,"operatetype":2}}.
				JSONObject userobj = new JSONObject();
				
				userobj.put("username", YXFAppService.userinfo.username);
				userobj.put("appid", YXFAppService.appid);
				userobj.put("mobile", new_phone.getText().toString().trim());
				userobj.put("operatetype", 2);
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("getMobileSms", userobj);
				
				LogUtils.i(TAG + "手机绑定-----获取验证码-----jsonObject = " + jsonObject);
				
				// A null return from getMobileSms flows unchanged into onPostExecute.
				resultCode = GetDataImpl.getInstance(instance).getMobileSms(jsonObject.toString());
				
				if (resultCode != null) {
					LogUtils.i(TAG + "手机绑定-----获取验证码-----code = " + resultCode.code);
					LogUtils.i(TAG + "手机绑定-----获取验证码-----sessionId = " + resultCode.sessionId);
					LogUtils.i(TAG + "手机绑定-----获取验证码-----msg = " + resultCode.msg);
				}
				
			} catch (JSONException e) {
				// On a JSON error resultCode stays null, which ends in the generic failure toast.
				e.printStackTrace();
			}
			
			return resultCode;
		}
		
		@Override
		protected void onPostExecute(ResultCode result) {
			// A null result always ends in the generic send-failure toast. A result with a code
			// other than 1 reaches the handler only while DialogUtil.timedOut is false.
			if (result != null && (DialogUtil.timedOut == false || result.code == 1)) {
				super.onPostExecute(result);
				Message msg = new Message();
				msg.what = SENDCODE;
				msg.obj = result;
				mHandler.sendMessage(msg);
			} else {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance, Tip.SEND_CODE_FAIL, Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Locks get_code during the countdown and shows the whole seconds left; onFinish unlocks it
	 * with a resend label.
	 */
	class TimeCount extends CountDownTimer {
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长, 和计时的时间间隔
		}
		
		@Override
		public void onFinish() {// 计时完毕时触发
			get_code.setText("重新发送");
			get_code.setClickable(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			get_code.setClickable(false);
			// Integer division drops the fraction, so 45500 ms left shows as "45秒".
			get_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	/**
	 * Sends the bind request, then either forwards a success to mHandler or shows the failure
	 * here.
	 */
	private class submitAsyTask extends AsyncTask<Void, Void, ResultCode> {
		
		@Override
		protected ResultCode doInBackground(Void... params) {
			
			ResultCode resultCode = null;
			try {
				// The body nests every field under "userBindMob", including the session id read
				// from the sessionId view.
				JSONObject userobj = new JSONObject();
				
				userobj.put("username", YXFAppService.userinfo.username);
				userobj.put("appid", YXFAppService.appid);
				userobj.put("sessionid", sessionId.getText().toString().trim());
				userobj.put("mobile", new_phone.getText().toString().trim());
				userobj.put("smscode", code.getText().toString().trim());
				userobj.put("userpwd", pas.getText().toString().trim());
				// Both are fixed strings sent with every bind.
				userobj.put("unbund", "0");
				userobj.put("device", "2");
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userBindMob", userobj);
				
				resultCode = GetDataImpl.getInstance(instance).PhoneBound(jsonObject.toString());
				
				if (resultCode != null) {
					LogUtils.i(TAG + "手机绑定-----code = " + resultCode.code);
					LogUtils.i(TAG + "手机绑定-----msg = " + resultCode.msg);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return resultCode;
		}
		
		@Override
		protected void onPostExecute(ResultCode result) {
			// This is the same gate as for the code request: a null result, or a failure while
			// DialogUtil.timedOut is true, ends in the NET_WORSE toast.
			if (result != null && (DialogUtil.timedOut == false || result.code == 1)) {
				super.onPostExecute(result);
				// Non-success codes are handled in this method, so the handler's BOUND case only
				// ever receives code 1.
				if (result.code == 1) {
					Message msg = new Message();
					msg.what = BOUND;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} else {
					try {
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// An empty or missing failure message falls back to Tip.NET_WORSE.
					if(result.msg == null || "".equals(result.msg)){
						result.msg = Tip.NET_WORSE;
					}
					Toast.makeText(instance, result.msg, Toast.LENGTH_SHORT).show();
				}
			} else {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
