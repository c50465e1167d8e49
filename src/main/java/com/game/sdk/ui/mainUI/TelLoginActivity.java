/*
 * Runs a phone-number quick login screen: the user asks for an SMS code, then submits the phone
 * number and code, and a successful reply becomes the logged-in session. Each network call runs in
 * an AsyncTask whose onPostExecute posts a ResultCode to mHandler, and mHandler picks the next
 * step from msg.what. The send-code reply writes a session id into the sessionId TextView, and the
 * later login requests read it back from there, so a code request is expected before login. The
 * account lookup either logs in the single bound account through userLoginAsyTask, opens
 * ChooseUserActivity for any other count, or falls back to smsLoginAsyTask when the server answers
 * -1. Both login paths end in SaveDate, which stores the credentials, writes preferences, sets
 * static state on YXFAppService and notifies LoginActivity's listener.
 */
package com.game.sdk.ui.mainUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.fragment.RegisterFragmentManager;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.Tip;
import com.game.sdk.util.Util;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class TelLoginActivity extends Activity implements OnClickListener{
	private static final String TAG = "-----TelLoginActivity-----";
	private LinearLayout ll_usermsg_back;
	private Activity instance;
	private EditText et_username;
	private EditText et_sendcode;
	private Button btn_sendcode;
	private Button btn_login;
	private TextView sessionId;
	private SharedPreferences sp;
	/**
	 * Message codes for mHandler; each AsyncTask's onPostExecute posts exactly one of them, and
	 * handleMessage switches on it.
	 */
	private final static int GETMOBILESMS = 1001;
	private final static int LOGINACCOUNT = 1002;
	private final static int SMSLOGIN = 1003;
	private final static int USERLOGIN = 1004;
	/**
	 * Locks the send-code button after a successful send. It is created in initData, started only
	 * from the GETMOBILESMS case and cancelled in onDestroy.
	 */
	TimeCount time;
	/**
	 * Static fields, so they outlive this instance. username is first set from the phone field on
	 * login click, and the SMSLOGIN case overwrites it. pwd is set either in userLogin or in the
	 * SMSLOGIN case, and SaveDate reads it.
	 */
	public static String username;
	public static String pwd;
	/**
	 * Built in a field initializer, so it binds to the thread that creates the activity. Every
	 * network result is handled here rather than in the background task.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETMOBILESMS:
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e .printStackTrace();
				}
				ResultCode sendCodeResult = (ResultCode) msg.obj;
				// The session id is stored even when sending fails, because the login tasks later
				// read whatever this view holds.
				sessionId.setText(sendCodeResult.sessionId);
				if (sendCodeResult.code == 1) {
					// The countdown starts only on success, so after a failed send the button
					// stays usable for an immediate retry.
					time.start();
					Toast.makeText(instance, Tip.SEND_SMS_CODE_SUCCESS, Toast.LENGTH_SHORT).show();
				} else{
					// A null or blank server message falls back to the generic send-failure tip.
					if (sendCodeResult.msg == null || "".equals(sendCodeResult.msg)) {
						sendCodeResult.msg = Tip.SEND_CODE_FAIL;
					}
					Toast.makeText(instance, sendCodeResult.msg, Toast.LENGTH_SHORT).show();
				}
				break;
			case LOGINACCOUNT:
				ResultCode accountResult = (ResultCode) msg.obj;
				if (accountResult.code == 1) {
					// With exactly one bound account, its stored username and password are used
					// directly. The progress dialog stays open here because the USERLOGIN case
					// dismisses it.
					if (accountResult.userList.size() == 1) {
						UserInfo userinfo = accountResult.userList.get(0);
						userLogin(userinfo.username, userinfo.password);
					} else{
						// Any other list size, zero included, goes to the chooser. The cast to
						// Serializable throws ClassCastException if the runtime list type is not
						// Serializable.
						Intent intent = new Intent(TelLoginActivity.this,ChooseUserActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("userList",(Serializable) accountResult.userList);
						intent.putExtras(bundle);
						DialogUtil.dismissDialog();
						instance.startActivity(intent);
						instance.finish();
					}
				}else if(accountResult.code==-1){
					new smsLoginAsyTask().execute();
				}else{
					DialogUtil.dismissDialog();
					Toast.makeText(instance, accountResult.msg, Toast.LENGTH_SHORT).show();
				}
				break;
			case SMSLOGIN:
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e .printStackTrace();
				}
				ResultCode smsLoginResult = (ResultCode) msg.obj;
				if (smsLoginResult.code == 1) {
					// For SMS login, the server returns the account credentials. They go into the
					// statics so that SaveDate saves that password, and isTel is passed as true.
					username = smsLoginResult.username;
					pwd = smsLoginResult.password;
					YXFAppService.ptbkey = smsLoginResult.ptbkey;
					LogUtils.i(TAG+"SMSLOGIN-----username = "+username);
					SaveDate(smsLoginResult, true);
				} else{
					if (smsLoginResult.msg == null || "".equals(smsLoginResult.msg)) {
						smsLoginResult.msg = Tip.NET_WORSE;
					}
					Toast.makeText(instance, smsLoginResult.msg, Toast.LENGTH_SHORT).show();
				}
				break;
			case USERLOGIN:
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e .printStackTrace();
				}
				ResultCode loginResult = (ResultCode) msg.obj;
				// pwd was already set by userLogin before this task ran. The static username is
				// not updated here, but SaveDate keys everything on loginResult.username.
				if (loginResult.code == 1) {
					YXFAppService.ptbkey = loginResult.ptbkey;
					LogUtils.i(TAG+"USERLOGIN-----username = "+username);
					LogUtils.i(TAG+"USERLOGIN-----code.username = "+loginResult.username);
					SaveDate(loginResult, false);
				} else{
					if (loginResult.msg == null || "".equals(loginResult.msg)) {
						loginResult.msg = Tip.NET_WORSE;
					}
					Toast.makeText(instance, loginResult.msg, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 手机快捷登录自动登录后保存数据
	 */
	private void SaveDate(ResultCode resultCode,boolean isTel) {
		LogincallBack loginback = new LogincallBack();
		LogUtils.i(TAG +"username = "+ resultCode.username);
		// Whether or not the name already exists, the account ends up saved with the current pwd.
		// An existing entry is deleted first and then saved again.
		if(!UserLoginInfodao.getInstance(instance).findUserLoginInfoByName(resultCode.username)){
			LogUtils.i(TAG+"没有该帐号信息");
			UserLoginInfodao.getInstance(instance).saveUserLoginInfo(resultCode.username,pwd);
		}else{
			LogUtils.i(TAG+"有该帐号信息");
			UserLoginInfodao.getInstance(instance).deleteUserLoginByName(resultCode.username);
			UserLoginInfodao.getInstance(instance).saveUserLoginInfo(resultCode.username, pwd);
		}
		// Persists the two LoginActivity flags, which initData forced to remember-password true
		// and quick-login false. commit writes synchronously before the login callbacks run.
		Editor editor = sp.edit();
		editor.putBoolean("isfirst_install_config", false);  
		editor.putBoolean("is_show_quik_login", LoginActivity.isShowQuikLogin);  
		editor.putBoolean("is_remeber_pas", LoginActivity.isRemeberPas);
		editor.commit();
		UserInfo userInfo = new UserInfo();
		userInfo.username = resultCode.username;
		userInfo.agent = YXFAppService.agentid;
		userInfo.password = pwd;
		userInfo.userid = resultCode.userid;
		userInfo.imeil = YXFAppService.dm.imeil;
		userInfo.deviceinfo = YXFAppService.dm.deviceinfo;
		userInfo.phone = resultCode.phone;
		userInfo.email = resultCode.email;
		userInfo.gameName = resultCode.gameName;
		// A returned icon equal to this fixed URL string is stored as empty.
		if("http://www.placeholder.example".equals(resultCode.userIcon)){
			resultCode.userIcon = "";
		}
		userInfo.userIcon = resultCode.userIcon;
		// Publishes the session globally: later readers of YXFAppService see userinfo, isLogin and
		// logincallBack together.
		YXFAppService.userinfo = userInfo;
		YXFAppService.isLogin = true;
		loginback.logintime = resultCode.logintime;
		loginback.sign = resultCode.sign;
		loginback.username = resultCode.username;
		loginback.userId = resultCode.userid;
		LogUtils.i(TAG+"SMSLOGIN------loginCallback-----logintime = "
				+ resultCode.logintime);
		LogUtils.i(TAG+"SMSLOGIN------loginCallback-----sign = "
				+ resultCode.sign);
		LogUtils.i(TAG+"SMSLOGIN------loginCallback-----username = "
				+ resultCode.username);
		YXFAppService.logincallBack = loginback;
		// The game's listener is notified before the SDK manager's LoginSuccess. A null static
		// loginListener would throw NullPointerException here.
		LoginActivity.loginListener.loginSuccess(loginback);
		// Hides this window before handing control to the SDK manager, which receives isTel to
		// tell SMS login from account login.
		instance.setVisible(false);
		YXFSDKManager.getInstance(instance).LoginSuccess(instance,isTel);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is chosen from the SDK's landscape setting before the layout is inflated.
		if (YXFSDKManager.getInstance(this).isLandscape())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 自己的布局文件名字
		setContentView(MResource.getIdByName(this, "layout","yxf_activity_tel_login"));
		// instance must be assigned before the init calls below, because they all resolve ids and
		// services through it.
		instance = this;
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);
		RegisterFragmentManager.isSelfRegister = false;
		// The order matters. initView must run before initData, which writes to sessionId.
		// initUserInfoData fills YXFAppService.dm, which both login tasks read.
		initView();
		initUserInfoData();
		initData();
		initOnClick();
	}

	private void initOnClick() {
		ll_usermsg_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_sendcode.setOnClickListener(this);
	}

	private void initData() {
		sp = instance.getSharedPreferences("config", Context.MODE_PRIVATE);
		// 120000 ms total with 1000 ms ticks. For example, a tick at 119500 ms left shows "119秒"
		// through integer division in onTick.
		time = new TimeCount(120000, 1000);
		// Forces the LoginActivity flags that SaveDate later persists.
		LoginActivity.isRemeberPas = true;
		LoginActivity.isShowQuikLogin = false;
		// Starts empty, so logging in before any code request sends an empty session id.
		sessionId.setText("");
	}
	private void initView() {
		et_username = (EditText) findViewById(MResource.getIdByName(instance, "id", "et_username"));
		et_sendcode = (EditText) findViewById(MResource.getIdByName(instance, "id", "et_sendcode"));
		btn_sendcode = (Button) findViewById(MResource.getIdByName(instance, "id", "btn_sendcode"));
		btn_login = (Button) findViewById(MResource.getIdByName(instance, "id", "btn_login"));
		ll_usermsg_back = (LinearLayout) findViewById(MResource.getIdByName(instance, "id", "ll_usermsg_back"));
		sessionId = (TextView) findViewById(MResource.getIdByName(instance,"id", "sessionId"));
	}

	@Override
	public void onClick(View v) {
		String usertelephone = null;
		String sendcode = null;
		// View ids are looked up by name through MResource on every click and compared with the
		// clicked view's id.
		if (v.getId() == MResource.getIdByName(instance, "id", "ll_usermsg_back")) {
			Intent intent = new Intent(instance, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			instance.startActivity(intent);
			instance.finish();
		}else if(v.getId() == MResource.getIdByName(instance, "id", "btn_login")){
			// The static username is overwritten before any validation, even if the input is then
			// rejected.
			username = et_username.getText().toString().trim();
			sendcode = et_sendcode.getText().toString().trim();
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			} else{
				if (TextUtils.isEmpty(username)) {
					Toast.makeText(instance,Tip.PHONE_EMPTY, Toast.LENGTH_SHORT).show();
				}else if(Util.isRule(username)){
					Toast.makeText(instance,Tip.PHONE_FALSE, Toast.LENGTH_SHORT).show();
					et_username.setText("");
				}else{
					if(TextUtils.isEmpty(sendcode)){
						Toast.makeText(instance,Tip.SEND_CODE_EMPTY, Toast.LENGTH_SHORT).show();
					}else{
						// This dialog is dismissed either by an onPostExecute error branch or by
						// the handler case that ends the chain.
						DialogUtil.showDialog(instance, "正在登录...");
						new UserLoginAccountAsyTask(username,sendcode).execute();
					}
				}
			}
		}else if (v.getId() == MResource.getIdByName(instance, "id", "btn_sendcode")) {
			usertelephone = et_username.getText().toString().trim();
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(usertelephone)) {
					Toast.makeText(instance,Tip.PHONE_EMPTY, Toast.LENGTH_SHORT).show();
				}else if(Util.isRule(usertelephone)){
					Toast.makeText(instance,Tip.PHONE_FALSE, Toast.LENGTH_SHORT).show();
					et_username.setText("");
				}else{
					DialogUtil.showDialog(instance, Tip.SEND_CODE);
					new sendcodeAsyTask(usertelephone).execute();
				}
			}
		}
	}
	private void initUserInfoData() {
		// getDeviceId and getLine1Number need the phone-state permission, otherwise they throw
		// SecurityException. A null line number becomes the text "null". For example, with Android
		// release 9 the result is "null||android9".
		TelephonyManager tm = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
		DeviceMsg dm = new DeviceMsg();
		dm.imeil = tm.getDeviceId();
		dm.deviceinfo = tm.getLine1Number() + "||android"+ android.os.Build.VERSION.RELEASE;
		dm.userua = Util.getUserUa(instance);
		YXFAppService.dm = dm;
	}
	/**
	 * 登录相应方法
	 * */
	private void userLogin(String username, String password) {
		// pwd is set before the task starts, so that SaveDate saves this password when USERLOGIN
		// succeeds.
		pwd=password;
		new userLoginAsyTask(username, password).execute();
	}
	/**
	 * Asks the server which accounts are bound to the phone, sending the phone number, SMS code
	 * and the session id read from the sessionId view.
	 */
	public class UserLoginAccountAsyTask extends AsyncTask<Void, Void, ResultCode>{
		private String username;
		private String sendcode;
		public UserLoginAccountAsyTask(String username,String sendcode){
			this.username = username;
			this.sendcode = sendcode;
		}
		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode resultCode = null;
			try {
				JSONObject jsonStr = new JSONObject();
				jsonStr.put("account", username);
				jsonStr.put("appid", YXFAppService.appid);
				jsonStr.put("sessionid", sessionId.getText().toString().trim());
				jsonStr.put("smscode", sendcode);
				// device is sent as the string "2" here, while the other login requests put the
				// integer 2.
				jsonStr.put("device","2");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("loginAccount", jsonStr);
				LogUtils.i(TAG+"获取绑定的用户名-----account = "+username);
				resultCode = GetDataImpl.getInstance(instance).loginAccount(jsonObject.toString());
				// resultCode stays null if building the JSON fails or GetDataImpl returns null,
				// and onPostExecute treats null as a network failure.
				if (resultCode != null) {
					LogUtils.i(TAG+"获取绑定的用户名-----code = "+resultCode.code);
					LogUtils.i(TAG+"获取绑定的用户名-----msg = "+resultCode.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultCode;
		}
		@Override
		protected void onPostExecute(ResultCode resultCode) {
			// A null result, or a failure that arrives after DialogUtil reports a timeout, ends
			// the chain with the network tip. A success code is still processed even after a
			// timeout.
			if (resultCode == null || (DialogUtil.timedOut && resultCode.code != 1)) {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance,Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				super.onPostExecute(resultCode);
				Message msg = new Message();
				msg.what = LOGINACCOUNT;
				msg.obj = resultCode;
				mHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * Requests an SMS code for the given number. username is sent empty and operatetype is 1.
	 */
	private class sendcodeAsyTask extends AsyncTask<Void, Void, ResultCode> {
		String usertelephone;
		public sendcodeAsyTask(String usertelephone) {
			this.usertelephone = usertelephone;
		}
		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode resultCode = null;
			try {
				JSONObject jsonStr = new JSONObject();
				jsonStr.put("username", "");
				jsonStr.put("appid", YXFAppService.appid);
				jsonStr.put("mobile", usertelephone);
				jsonStr.put("operatetype", 1);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("getMobileSms", jsonStr);
				LogUtils.i(TAG+"手机获取验证码------jsonStr = "+jsonStr);
				resultCode = GetDataImpl.getInstance(instance).getMobileSms(jsonObject.toString());
				if (resultCode != null) {
					LogUtils.i(TAG+"手机获取验证码-----code = "+resultCode.code);
					LogUtils.i(TAG+"手机获取验证码-----msg = "+resultCode.msg);
					LogUtils.i(TAG+"手机获取验证码-----sessionId = "+resultCode.sessionId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(ResultCode resultCode) {
			// A null result shows the network tip. A failure reported after a timeout shows the
			// send-code failure tip instead.
			if (resultCode == null) {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance,Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(DialogUtil.timedOut && resultCode.code != 1){
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance,Tip.SEND_CODE_FAIL, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				super.onPostExecute(resultCode);
				Message msg = new Message();
				msg.what = GETMOBILESMS;
				msg.obj = resultCode;
				mHandler.sendMessage(msg);
			}

			
		}
	}

	/**
	 * Counts down the resend lock on btn_sendcode, driven by the time field.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			btn_sendcode.setText("重新发送");
			// After the full 120 s, the button becomes clickable again and its label changes to
			// the resend text.
			btn_sendcode.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is reset to false on every tick, not only at the start.
			btn_sendcode.setClickable(false);
			btn_sendcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back behaves like the back layout: it reopens LoginActivity in a new task and finishes
		// this screen.
		Intent intent = new Intent(instance, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		instance.startActivity(intent);
		instance.finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick calls from touching the button after the activity is
		// gone.
		time.cancel();
	}
	/**
	 * Logs in by phone and SMS code when no account is bound. The phone number, code and session
	 * id are read from the views when the task runs, not when the button was clicked.
	 */
	private class smsLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {
		public smsLoginAsyTask() {
		}
		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode resultCode = null;
			try {
				JSONObject jsonStr = new JSONObject();
				jsonStr.put("mobile", et_username.getText().toString().trim());
				jsonStr.put("device", 2);
				jsonStr.put("gameid", YXFAppService.gameid);
				jsonStr.put("imei", YXFAppService.dm.imeil);
				jsonStr.put("agent", YXFAppService.agentid);
				jsonStr.put("sessionid", sessionId.getText().toString().trim());
				jsonStr.put("smscode", et_sendcode.getText().toString().trim());
				jsonStr.put("appid", YXFAppService.appid);
				jsonStr.put("deviceinfo", YXFAppService.dm.deviceinfo);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("smsLogin", jsonStr);
				LogUtils.i(TAG+"未绑定过用户名smsLogin-----mobile = "+jsonStr.optString("mobile"));
				resultCode = GetDataImpl.getInstance(instance).smsLogin(
						jsonObject.toString());
				if (resultCode != null) {
					LogUtils.i(TAG+"未绑定过用户名smsLogin-----code = "+resultCode.code);
					LogUtils.i(TAG+"未绑定过用户名smsLogin-----msg = "+resultCode.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(ResultCode resultCode) {
			if (resultCode == null || (DialogUtil.timedOut && resultCode.code != 1)) {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance,Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				super.onPostExecute(resultCode);
				Message msg = new Message();
				msg.what = SMSLOGIN;
				msg.obj = resultCode;
				mHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * Logs in with a stored username and password. It is reached only from userLogin, after the
	 * lookup returned a single account.
	 */
	private class userLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {
		String username;
		String password;

		public userLoginAsyTask(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode resultCode = null;
			try {
				JSONObject jsonStr = new JSONObject();
				jsonStr.put("username", username);
				jsonStr.put("password", password);
				jsonStr.put("device", 2);
				jsonStr.put("gameid", YXFAppService.gameid);
				jsonStr.put("imei", YXFAppService.dm.imeil);
				jsonStr.put("agent", YXFAppService.agentid);
				jsonStr.put("appid", YXFAppService.appid);
				jsonStr.put("deviceinfo", YXFAppService.dm.deviceinfo);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userLogin", jsonStr);
				LogUtils.i(TAG+"绑定过用户名调用userLogin-----username = "+username);
				resultCode = GetDataImpl.getInstance(instance).userLogin(
						jsonObject.toString());
				if (resultCode != null) {
					LogUtils.i(TAG+"绑定过用户名调用userLogin-----code = "+resultCode.code);
					LogUtils.i(TAG+"绑定过用户名调用userLogin-----msg = "+resultCode.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(ResultCode resultCode) {
			// Same failure rule as the other tasks: a null result or a timed-out failure shows the
			// network tip, and anything else goes to the USERLOGIN case.
			if (resultCode == null || (DialogUtil.timedOut && resultCode.code != 1)) {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance,Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				super.onPostExecute(resultCode);
				Message msg = new Message();
				msg.what = USERLOGIN;
				msg.obj = resultCode;
				mHandler.sendMessage(msg);
			}
		}
	}
	
}
