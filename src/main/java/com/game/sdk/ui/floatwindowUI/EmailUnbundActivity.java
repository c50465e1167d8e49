/*
 * Lets the logged-in user remove the email bound to their account. Tapping the get-code button
 * runs getCodeAsyTask off the main thread, and its result reaches mHandler, which stores the
 * returned session id in the sessionId view and starts a 120-second countdown on that button.
 * Submit checks the code and password locally, then SubmitAsyTask sends the session id, code and
 * password with the unbund flag. On result code 1 the handler clears the cached email. Cancel,
 * back and success each reopen UserCenterActivity with extra "page" = 4 and finish this screen.
 */
package com.game.sdk.ui.floatwindowUI;

import android.annotation.SuppressLint;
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

public class EmailUnbundActivity extends Activity implements OnClickListener {

	private final static String TAG = "-----EmailUnbundActivity-----";
	/**
	 * Self reference used as the Context inside the inner task and handler classes.
	 */
	private Activity instance;
	private RelativeLayout title_cancel; 
	private TextView username;
	private TextView old_email;
	private TextView submit;
	private TextView get_code;
	/**
	 * Carries the session id from the code request to the submit request; it stays empty until a
	 * code request returns.
	 */
	private TextView sessionId;
	private EditText code;
	private EditText pas;
	/**
	 * Countdown that keeps the get-code button disabled after a successful send.
	 */
	TimeCount time; 
	
	/**
	 * Message codes for mHandler: BOUND for a successful unbind, SENDCODE for any code-request
	 * result.
	 */
	private final int BOUND = 1001;
	private final int SENDCODE = 1003;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The layout and every view id are looked up by name through MResource at runtime.
		setContentView(MResource.getIdByName(EmailUnbundActivity.this, "layout", "yxf_activity_email_unbound"));
		instance = this;
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);
		// initView must run first, because initData and initOnClick dereference the view fields it
		// assigns.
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
		// Total 120000 ms with 1000 ms ticks, so the button label counts down from about 120
		// seconds.
		time = new TimeCount(120000, 1000);
		username.setText(YXFAppService.userinfo.username);
		old_email.setText(Util.SpiltEmail(YXFAppService.userinfo.email));
		sessionId.setText("");
	}

	private void initView() {
		title_cancel = (RelativeLayout) findViewById(MResource.getIdByName(
				instance, "id", "title_cancel"));
		username = (TextView) findViewById(MResource.getIdByName(instance, "id", "username"));
		old_email = (TextView) findViewById(MResource.getIdByName(instance, "id", "old_email"));
		submit = (TextView) findViewById(MResource.getIdByName(instance, "id", "submit"));
		get_code = (TextView) findViewById(MResource.getIdByName(instance, "id", "get_code"));
		sessionId = (TextView) findViewById(MResource.getIdByName(instance, "id", "sessionid"));
		code = (EditText) findViewById(MResource.getIdByName(instance, "id", "code"));
		pas = (EditText) findViewById(MResource.getIdByName(instance, "id", "pas"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName(instance,"id", "title_cancel")) {
			Intent intent = new Intent(instance, UserCenterActivity.class);
			intent.putExtra("page", 4);
			startActivity(intent);
			instance.finish();
		}else if(v.getId() == MResource.getIdByName(instance, "id", "get_code")){
			// With no network, only a toast is shown; no dialog is opened and no task starts.
			if(!NetworkImpl.isNetWorkConneted(instance)){
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				return;
			}
			// The progress dialog opened here is dismissed on every path of the task's
			// onPostExecute or in mHandler.
			DialogUtil.showDialog(instance, Tip.SEND_CODE);
			new getCodeAsyTask().execute();
		}
		// Checks run in order: network, empty code, empty password, then password match. Only when
		// all pass is the request sent.
		if(v.getId() == MResource.getIdByName(instance, "id", "submit")){
			if(!NetworkImpl.isNetWorkConneted(instance)){
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(code.getText().toString().trim())){
				Toast.makeText(instance, Tip.SEND_CODE_EMPTY, Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(pas.getText().toString().trim())){
				Toast.makeText(instance, Tip.PASSWORD_EMPTY, Toast.LENGTH_SHORT).show();
			}else if(!YXFAppService.userinfo.password.equals(pas.getText().toString().trim())){
				Toast.makeText(instance, Tip.PASSWORD_FAIL, Toast.LENGTH_SHORT).show();
				pas.setText("");
			}else {
				DialogUtil.showDialog(instance, "正在解绑，请稍候...");
				new SubmitAsyTask().execute();
			}
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// After the default back handling, the user center is reopened on page 4, the same as the
		// cancel button.
		super.onBackPressed();
		Intent intent = new Intent(instance, UserCenterActivity.class);
		intent.putExtra("page", 4);
		startActivity(intent);
		instance.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onTick and onFinish no longer update get_code once the screen is
		// destroyed.
		time.cancel();
	}
	
	private class SubmitAsyTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode result = null;
			try {
				JSONObject object = new JSONObject();
				object.put("username", YXFAppService.userinfo.username);
				object.put("appid", YXFAppService.appid);
				// The session id comes from the earlier code request; without one, an empty string
				// is sent.
				object.put("sessionid", sessionId.getText().toString().trim());
				object.put("emailcode", code.getText().toString().trim());
				// Goes through the same EmailBound call as binding, with an empty email and unbund
				// set to the string "1".
				object.put("email", "");
				object.put("userpwd", pas.getText().toString().trim());
				object.put("unbund", "1");
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userBindEmail", object);
				
				result = GetDataImpl.getInstance(instance).EmailBound(jsonObject.toString());
				if(result!=null){
					LogUtils.i(TAG+"邮箱解绑-----code = " + result.code);
					LogUtils.i(TAG+"邮箱解绑-----msg = " + result.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(ResultCode result) {
			// && binds tighter than ||, so the network toast shows when result is null, or when
			// the dialog timed out and code is not 1. Example: timed out with code 1 still counts
			// as success.
			if (result ==null || DialogUtil.timedOut && !(result.code==1)) {  //是否已弹出超时
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			super.onPostExecute(result);
			// Only code 1 goes to the handler. Any other code dismisses the dialog here and shows
			// the server message, or NET_WORSE if the message is empty.
			if (result.code==1) {
				Message msg = new Message();
				msg.what = BOUND;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}else{ 
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result.msg == null || result.msg.equals("")) {
					result.msg = Tip.NET_WORSE;
				}
				Toast.makeText(instance, result.msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// 发送邮箱验证码
	private class getCodeAsyTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode result = null;
			try {
				JSONObject object = new JSONObject();
				object.put("username", YXFAppService.userinfo.username);
				object.put("appid", YXFAppService.appid);
				object.put("email", YXFAppService.userinfo.email);
				// Here unbund and operatetype are sent as integers, unlike the string flag in the
				// submit request.
				object.put("unbund", 1);
				object.put("operatetype", 3);

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("getEmailCode", object);
				LogUtils.i(TAG+"邮箱解绑-----jsonObject = " + jsonObject);

				result = GetDataImpl.getInstance(instance).getEmailCode(jsonObject.toString());
				if(result!=null){
					LogUtils.i(TAG+"邮箱解绑-----code = " + result.code);
					LogUtils.i(TAG+"邮箱解绑-----msg = " + result.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(ResultCode result) {
			if (result ==null || DialogUtil.timedOut && !(result.code==1)) {  //是否已弹出超时
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			super.onPostExecute(result);
			// Every non-null result is handed to the handler, which decides between success and
			// failure by its code.
			Message msg = new Message();
			msg.what = SENDCODE;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Drives the get-code button label during the wait between sends.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			get_code.setText("重新发送");
			get_code.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			// Disabling on every tick keeps the button unclickable for the whole countdown;
			// onFinish re-enables it.
			get_code.setClickable(false);
			get_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	/**
	 * Created as a field while the Activity is constructed, so messages are handled on the main
	 * thread where views can be updated.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case BOUND:
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ResultCode result = (ResultCode) msg.obj;
				if (result.msg == null || result.msg.equals("")) {
					result.msg = Tip.NET_WORSE;
				}
				Toast.makeText(instance, result.msg, Toast.LENGTH_SHORT).show();
				// Clears the cached email so later screens see no bound address.
				YXFAppService.userinfo.email ="";   //清空邮箱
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
				ResultCode codeResult = (ResultCode) msg.obj;
				// The session id is stored whatever the result code, so submit sends whatever the
				// last code request returned.
				sessionId.setText(codeResult.sessionId);
				if (codeResult.code==1) {
					// Each successful send starts the countdown, which disables the button again
					// until it finishes.
					time.start();   //验证码计时器开始计时
					Toast.makeText(instance, Tip.SEND_EMAIL_CODE_SUCCESS, Toast.LENGTH_SHORT).show();  //提示获取验证码成功
				}else { //服务器返回的错误提示
					// A failed request with no message falls back to SEND_CODE_FAIL rather than
					// the network tip.
					if (codeResult.msg == null || "".equals(codeResult.msg)) {
						codeResult.msg = Tip.SEND_CODE_FAIL;
					}
					Toast.makeText(instance, codeResult.msg, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

}
