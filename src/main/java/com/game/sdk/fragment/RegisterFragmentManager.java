/*
 * Builds one of three registration screens, picked by a position argument: phone registration with
 * an SMS code, username registration, or one-tap registration with prefilled values. Each screen
 * checks its input on the UI thread, shows a progress dialog, then starts an AsyncTask that sends
 * a JSON request through GetDataImpl in the background. Each task's onPostExecute either reports a
 * network failure or passes the ResultCode to mHandler. For a successful registration, mHandler
 * stores the credentials, fills the shared service fields and preferences, and fires the login and
 * register callbacks. setPosition must run before the view is created, and device info is
 * collected into the shared service before any request is built.
 */
package com.game.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.RegisterResult;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.mainUI.LoginActivity;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.Tip;
import com.game.sdk.util.Util;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class RegisterFragmentManager extends Fragment {
	/**
	 * Static, so every instance shares it; onCreateView overwrites it with getActivity(), so the
	 * constructor's value only counts until the view exists.
	 */
	private static Activity activity;
	/**
	 * 0 selects phone registration, 1 username registration, 2 one-tap registration; any other
	 * value leaves mView unset.
	 */
	private int position;
	private EditText et_username, et_pwd, et_code;
	private Button btn_send_code, btn_game_in;
	private View mView;
	private SharedPreferences sp;
	/**
	 * Set only in mHandler after a successful registration response.
	 */
	public static String username;
	/**
	 * Set together with username from the password field after a successful registration.
	 */
	public static String pwd;
	private static final String TAG = "-----RegisterFragmentManager-----";
	/**
	 * Message codes read by mHandler; the username and one-tap task also sends PHONE_REGISTER so
	 * that all registrations share one result path.
	 */
	private static final int GETMOBILESMS = 1001;// 手机获取验证码
	private static final int PHONE_REGISTER = 1002;// 手机注册帐号
	private TimeCount time;
	/**
	 * Holds the session id returned by the SMS request; the phone registration request sends it
	 * back, so it must be filled by a send-code response first.
	 */
	private TextView sessionId;
	/**
	 * Set to true whenever any registration response reaches mHandler, whether it succeeded or
	 * not.
	 */
	public static boolean isSelfRegister = false;
	/**
	 * Set to true by register() for one-tap requests and passed to LoginSuccess after a successful
	 * registration.
	 */
	private boolean isOneReigster = false;

	/**
	 * No-argument constructor lets the framework recreate the fragment; activity is then taken
	 * from getActivity() in onCreateView.
	 */
	public RegisterFragmentManager() {
	}

	public RegisterFragmentManager(Activity activity) {
		RegisterFragmentManager.activity = activity;
	}

	/**
	 * Position goes into the arguments Bundle because onCreateView reads it from there, not from
	 * the field; without this call getArguments() returns null and onCreateView fails.
	 */
	public void setPosition(int position) {
		this.position = position;
		Bundle args = new Bundle();
		args.putInt("position", position);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		position = getArguments().getInt("position");
		// Used only on successful registration, to write the first-install and login option flags.
		sp = activity.getSharedPreferences("config", Activity.MODE_PRIVATE);
		// Must run before any task, since every registration request reads imei and deviceinfo
		// from the shared device object.
		initUserInfoData();
		switch (position) {
		// 手机帐号注册
		case 0:
			mView = View.inflate(activity, MResource.getIdByName(activity,
					"layout", "yxf_fragment_tel_register"), null);
			initPhoneRegister(mView);
			break;// 用户输入
		case 1:
			mView = View.inflate(activity, MResource.getIdByName(activity,
					"layout", "yxf_fragment_user_register"), null);
			initUserRegister(mView);
			break;// 一键注册显示的界面和用户名注册界面一样，只是请求数据的时候是对应的接口
		case 2:
			mView = View.inflate(activity, MResource.getIdByName(activity,
					"layout", "yxf_fragment_user_register"), null);
			initOneRegister(mView);
			break;
		// Unknown positions inflate nothing, and the method returns whatever mView already holds.
		default:
			break;
		}

		return mView;
	}

	// 初始化一些用户的信息
	private void initUserInfoData() {
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);

		// 封装设备信息
		DeviceMsg dm = new DeviceMsg();
		dm.imeil = tm.getDeviceId();// 设备信息号(无法获取的时候就是空的了）
		// String concatenation turns a missing phone number into the text "null"; with no number
		// and release 9 the value is "null||android9".
		dm.deviceinfo = tm.getLine1Number() + "||android"
				+ android.os.Build.VERSION.RELEASE;
		dm.userua = Util.getUserUa(activity);// 获取useUa
		YXFAppService.dm = dm;
	}

	// 一键注册
	private void initOneRegister(View view) {
		et_username = (EditText) view.findViewById(MResource.getIdByName(
				activity, "id", "et_username"));
		et_pwd = (EditText) view.findViewById(MResource.getIdByName(activity,
				"id", "et_pwd"));
		btn_game_in = (Button) view.findViewById(MResource.getIdByName(
				activity, "id", "btn_game_in"));
		// Both fields are made non-focusable so the generated values are shown but cannot be
		// edited.
		et_username.setCursorVisible(false);
		et_username.setFocusable(false);
		et_username.setFocusableInTouchMode(false);

		et_pwd.setCursorVisible(false);
		et_pwd.setFocusable(false);
		et_pwd.setFocusableInTouchMode(false);
		// Username and password each come from a separate Util.initNum() call.
		et_username.setText(Util.initNum().toString());
		et_pwd.setText(Util.initNum().toString());
		btn_game_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike username registration, the password is lowercased as well as the username
				// before sending.
				String username = et_username.getText().toString().trim().toLowerCase();//获取用户名
				String password = et_pwd.getText().toString().trim().toLowerCase();//获取密码
				if (!NetworkImpl.isNetWorkConneted(activity)) {
					Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
					return;
				}
				// Type 0 skips the username checks in register(), so only the password rules apply
				// to generated values.
				register(username, password, 0);// 一键注册
			}
		});
	}

	// 帐号注册
	private void initUserRegister(View view) {
		et_username = (EditText) view.findViewById(MResource.getIdByName(
				activity, "id", "et_username"));
		et_pwd = (EditText) view.findViewById(MResource.getIdByName(activity,
				"id", "et_pwd"));
		btn_game_in = (Button) view.findViewById(MResource.getIdByName(
				activity, "id", "btn_game_in"));
		et_pwd.setFocusable(true);
		et_pwd.setFocusableInTouchMode(true);
		et_pwd.requestFocus();
		et_pwd.findFocus();
		
		// Username requests focus after the password field, so it ends up holding the initial
		// focus.
		et_username.setFocusable(true);
		et_username.setFocusableInTouchMode(true);
		et_username.requestFocus();
		et_username.findFocus();
		btn_game_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = et_username.getText().toString().trim().toLowerCase();
				String password = et_pwd.getText().toString().trim();
				if (!NetworkImpl.isNetWorkConneted(activity)) {
					Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
					return;
				}
				register(username, password, 1);// 帐号注册
			}
		});
	}

	/**
	 * 注册帐号
	 * 
	 * @param username
	 * @param password
	 * @param registerType
	 *            (0 一键注册，1 用户名注册)
	 */
	private void register(String username, String password, int registerType) {
		// 如果用户注册的是帐号注册，需要判断的是用户名的合法性，否则不需要
		if (registerType == 1) {
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(activity, Tip.USERNAME_EMPTY, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// A username is rejected if Util.isRule flags it or its length is outside 6 to 16; for
			// example "abc12" has length 5 and is refused, and the field is cleared.
			if (Util.isRule(username)||username.length()<6||username.length()>16) {
				Toast.makeText(activity, "用户名只能由6至16位英文或数字组成，请重新输入", Toast.LENGTH_SHORT).show();
				et_username.setText("");
				return;
			}
		}
		// Set before the password checks, so a one-tap attempt that fails password validation
		// still leaves the flag true.
		if (registerType == 0) {
			isOneReigster = true;
		}
		// The password rules apply to both types; an empty password keeps the field as is, while a
		// bad length or an isRule hit also clears it.
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(activity, Tip.PASSWORD_EMPTY, Toast.LENGTH_SHORT)
					.show();
		}else if (password.length()<6||password.length()>16||Util.isRule(password)) {
			Toast.makeText(activity, "密码只能由6至16位英文或数字组成，请重新输入", Toast.LENGTH_SHORT).show();
			et_pwd.setText("");
		} else {
			DialogUtil.showDialog(activity, "正在注册账号...");//注册帐号
			// Username and password are passed in here, and the task sends exactly these values.
			new registerAsyTask(username,password).execute();
		}
	}

	// 手机帐号注册
	private void initPhoneRegister(View view) {
		et_username = (EditText) view.findViewById(MResource.getIdByName(
				activity, "id", "et_username"));
		et_pwd = (EditText) view.findViewById(MResource.getIdByName(activity,
				"id", "et_pwd"));
		et_code = (EditText) view.findViewById(MResource.getIdByName(activity,
				"id", "et_code"));
		sessionId = (TextView) view.findViewById(MResource.getIdByName(
				activity, "id", "sessionId"));
		btn_send_code = (Button) view.findViewById(MResource.getIdByName(
				activity, "id", "btn_send_code"));
		btn_game_in = (Button) view.findViewById(MResource.getIdByName(
				activity, "id", "btn_game_in"));
		
		et_pwd.setFocusable(true);
		et_pwd.setFocusableInTouchMode(true);
		et_pwd.requestFocus();
		et_pwd.findFocus();
		
		et_username.setFocusable(true);
		et_username.setFocusableInTouchMode(true);
		et_username.requestFocus();
		et_username.findFocus();
		
		sessionId.setText("");// 清空会话ID
		// One timer per created view; it is started only when an SMS code is sent successfully.
		time = new TimeCount(TimeCount.TIME_MILLIS, TimeCount.TIME_INTEROVAL);
		// 获取验证码
		btn_send_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone number is checked only for emptiness and by Util.isRule; it has no
				// length check and is not lowercased.
				String usertelephone = et_username.getText().toString().trim();
				if (!NetworkImpl.isNetWorkConneted(activity)) {
					Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (TextUtils.isEmpty(usertelephone)) {
					Toast.makeText(activity, Tip.PHONE_EMPTY,
							Toast.LENGTH_SHORT).show();
				} else if (Util.isRule(usertelephone)) {// 对手机号进行校验
					Toast.makeText(activity, Tip.PHONE_FALSE,
							Toast.LENGTH_SHORT).show();
					et_username.setText("");
				} else {
					DialogUtil.showDialog(activity, Tip.SEND_CODE);
					new PhoneSendCodeAsyTask(usertelephone).execute();
				}

			}
		});
		// 注册
		btn_game_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = et_username.getText().toString().trim();
				String password = et_pwd.getText().toString().trim();
				String sendcode = et_code.getText().toString().trim();
				if (!NetworkImpl.isNetWorkConneted(activity)) {
					Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (TextUtils.isEmpty(username)) {
					Toast.makeText(activity, Tip.PHONE_EMPTY,
							Toast.LENGTH_SHORT).show();
				}else if (Util.isRule(username)) {// 对手机号进行校验
					Toast.makeText(activity, Tip.PHONE_FALSE,
							Toast.LENGTH_SHORT).show();
					et_username.setText("");
				}else if (TextUtils.isEmpty(password)) {
					Toast.makeText(activity, Tip.PASSWORD_EMPTY,
							Toast.LENGTH_SHORT).show();
				} else if (password.length()<6||password.length()>16||Util.isRule(password)) {
					Toast.makeText(activity, "密码只能由6至16位英文或数字组成，请重新输入", Toast.LENGTH_SHORT).show();
					et_pwd.setText("");
				} else {
					// The SMS code is checked last, after phone and password pass, so its
					// missing-code message only appears once the other fields are valid.
					if (TextUtils.isEmpty(sendcode)) {
						Toast.makeText(activity, Tip.SEND_CODE_EMPTY,
								Toast.LENGTH_SHORT).show();
					} else {//手机注册帐号
						DialogUtil.showDialog(activity, "正在注册账号...");
						new PhoneReigsterAsyTask(username,password,sendcode).execute();
					}

				}
			}
		});

	}

	/**
	 * 手机帐号注册
	 */
	private class PhoneReigsterAsyTask extends
			AsyncTask<Void, Void, ResultCode> {
		String username;
		String password;
		String sendcode;

		/**
		 * The request body reads mobile, password, session id and SMS code from the views at the
		 * moment the background work runs.
		 */
		public PhoneReigsterAsyTask(String username, String password,
				String sendcode) {
			this.username = username;
			this.password = password;
			this.sendcode = sendcode;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode code = null;
			try {
				JSONObject jsonStr = new JSONObject();
				jsonStr.put("mobile", et_username
						.getText().toString().trim());
				jsonStr.put("password", et_pwd.getText()
						.toString().trim());
				// A later put with the same key replaces this integer with the string "2".
				jsonStr.put("device", 2);
				jsonStr.put("gameid", YXFAppService.gameid);
				jsonStr.put("imei", YXFAppService.dm.imeil);
				jsonStr.put("agent", YXFAppService.agentid);
				jsonStr.put("appid", YXFAppService.appid);
				jsonStr.put("deviceinfo", YXFAppService.dm.deviceinfo);
				jsonStr.put("sessionid", sessionId.getText().toString().trim());
				jsonStr.put("smscode", et_code.getText().toString().trim());
				jsonStr.put("device", "2");
				JSONObject jsonObject = new JSONObject();
				// Same Register call as username registration; only the wrapper key differs.
				jsonObject.put("mobileRegister", jsonStr);
				code = GetDataImpl.getInstance(activity).Register(
						jsonObject.toString());
				// code stays null if building the JSON throws or Register returns null, and
				// onPostExecute treats null as a network failure.
				if (code != null) {
					LogUtils.i(TAG + "手机注册帐号" + "-----code = " + code.code);
					LogUtils.i(TAG + "手机注册帐号" + "-----msg = " + code.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return code;
		}

		@Override
		protected void onPostExecute(ResultCode code) {
			// Fails on a null result, or on a timed-out dialog with any code other than 1; for
			// example timedOut true with code 1 still proceeds to the handler.
			if (code == null || (DialogUtil.timedOut && code.code != 1)) {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			super.onPostExecute(code);
			// The result is handed to mHandler as a message, so success and failure handling run
			// in one place for every task.
			Message message = new Message();
			message.what = PHONE_REGISTER;
			message.obj = code;
			mHandler.sendMessage(message);
		}

	}

	/**
	 * 手机号发送验证码
	 */
	private class PhoneSendCodeAsyTask extends
			AsyncTask<Void, Void, ResultCode> {
		private String usertelephone;

		public PhoneSendCodeAsyTask(String usertelephone) {
			this.usertelephone = usertelephone;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode code = null;
			try {
				JSONObject jsonStr = new JSONObject();
				// The username is sent empty; operatetype is sent as 0.
				jsonStr.put("username", "");
				jsonStr.put("appid", YXFAppService.appid);
				jsonStr.put("mobile", usertelephone);
				jsonStr.put("operatetype", 0);
				JSONObject jsonObject = new JSONObject();
				// Wrapped under the getMobileSms key, which GetDataImpl.getMobileSms receives as
				// one string.
				jsonObject.put("getMobileSms", jsonStr);
				LogUtils.i(TAG + "手机获取验证码" + "-----jsonStr = " + jsonStr);
				code = GetDataImpl.getInstance(activity).getMobileSms(
						jsonObject.toString());
				if (code != null) {
					LogUtils.i(TAG + "手机获取验证码" + "-----code = " + code.code);
					LogUtils.i(TAG + "手机获取验证码" + "-----msg = " + code.msg);
					LogUtils.i(TAG + "手机获取验证码" + "-----sessionId = "
							+ code.sessionId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return code;
		}

		@Override
		protected void onPostExecute(ResultCode code) {
			// Same failure rule as the other tasks: null, or timed out without code 1.
			if (code == null || (DialogUtil.timedOut && code.code != 1)) {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			super.onPostExecute(code);
			Message message = new Message();
			message.what = GETMOBILESMS;
			message.obj = code;
			mHandler.sendMessage(message);
		}
	}

	// 用户名注册帐号
	private class registerAsyTask extends AsyncTask<Void, Void, ResultCode>{
		private String username;
		private String password;
		public registerAsyTask(String username, String password) {
			this.username = username;
			this.password = password;
		}
		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode code = null;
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
				// One wrapper key serves both username and one-tap registration; only the values
				// differ.
				jsonObject.put("userAndOneRegister", jsonStr);
				code = GetDataImpl.getInstance(activity).Register(
						jsonObject.toString());
				if (code != null) {
					LogUtils.i(TAG + "用户名注册帐号" + "-----code = " + code.code);
					LogUtils.i(TAG + "用户名注册帐号" + "-----msg = " + code.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return code;
		}

		@Override
		protected void onPostExecute(ResultCode code) {
			if (code == null || (DialogUtil.timedOut && code.code != 1)) {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			super.onPostExecute(code);
			Message message = new Message();
			// Reuses PHONE_REGISTER so the same success path stores the account and fires
			// callbacks.
			message.what = PHONE_REGISTER;
			message.obj = code;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Counts down 120 seconds in 1-second ticks and keeps the send button unclickable until
	 * onFinish re-enables it with a resend label.
	 */
	class TimeCount extends CountDownTimer {
		public static final long TIME_MILLIS = 1000L * 120;// 总时间120秒
		public static final long TIME_INTEROVAL = 1000L;// 1秒的倒计时间

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_send_code.setText("重新发送");
			btn_send_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_send_code.setClickable(false);
			// Integer division truncates; 119999 ms left shows as "119秒".
			btn_send_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Created with the default constructor while the fragment is built, so it handles messages on
	 * that thread's looper.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETMOBILESMS:// 发送验证码
				try {
					DialogUtil.dismissDialog();// 关闭加载对话框
				} catch (Exception e) {
					e.printStackTrace();
				}
				ResultCode code = (ResultCode) msg.obj;
				// The session id is stored even when the send failed, and the next phone
				// registration request reads it.
				sessionId.setText(code.sessionId);
				if (code.code == 1) {// 发送成功
					// The countdown starts only on code 1, so after a failure the button stays
					// clickable.
					time.start();// 开启倒计时
					Toast.makeText(activity, Tip.SEND_SMS_CODE_SUCCESS,
							Toast.LENGTH_SHORT).show();
				} else {
					// An empty or missing server message falls back to the network error text.
					if (code.msg == null || code.msg.equals("")) {
						code.msg = Tip.NET_WORSE;
					}
					Toast.makeText(activity, code.msg, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case PHONE_REGISTER:// 注册帐号
				try {
					DialogUtil.dismissDialog();// 关闭加载对话框
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Set before the result code is checked, so failed registrations also set it.
				isSelfRegister = true;// 自己点的注册
				ResultCode result = (ResultCode) msg.obj;
				if (result.code == 1) {
					username = result.username;
					// The stored password is taken from the password field, not from the response.
					pwd = et_pwd.getText().toString().trim();
					YXFAppService.ptbkey = result.ptbkey;

					LogincallBack logincallBack = new LogincallBack();
					// 把登陆成功信息存到数据库 ------
					boolean isFind = UserLoginInfodao.getInstance(activity)
							.findUserLoginInfoByName(result.username);
					if (!isFind) {
						UserLoginInfodao.getInstance(activity)
								.saveUserLoginInfo(result.username, pwd);// 首先保存用户登录信息
					} else {
						UserLoginInfodao.getInstance(activity)
								.deleteUserLoginByName(result.username);
						UserLoginInfodao.getInstance(activity)
								.saveUserLoginInfo(result.username, pwd);// 首先保存用户登录信息
					}
					// 首次安装标记--------
					SharedPreferences.Editor edt = sp.edit();
					edt.putBoolean("isfirst_install_config", false);// 第一次安装程序
					edt.putBoolean("is_show_quik_login", LoginActivity.isShowQuikLogin);
					edt.putBoolean("is_remeber_pas", LoginActivity.isRemeberPas);
					edt.commit();

					// 封装用户信息
					UserInfo userInfo = new UserInfo();
					userInfo.username = result.username;
					userInfo.agent = YXFAppService.agentid;
					userInfo.password = pwd;// 设置密码
					userInfo.userid = result.userid;
					userInfo.imeil = YXFAppService.dm.imeil;
					userInfo.deviceinfo = YXFAppService.dm.deviceinfo;
					userInfo.phone = result.phone;
					userInfo.email = result.email;
					userInfo.gameName = result.gameName;
					// This particular default icon address is replaced by an empty string before
					// it is stored in the user info.
					if ("http://www.gamesdk.example".equals(result.userIcon)) {
						result.userIcon = "";
					}
					userInfo.userIcon = result.userIcon;
					YXFAppService.userinfo = userInfo;
					// --------
					YXFAppService.isLogin = true;// 已经登陆

					logincallBack.logintime = result.logintime;
					logincallBack.sign = result.sign;
					logincallBack.username = result.username;
					logincallBack.userId = result.userid;
					YXFAppService.logincallBack=logincallBack;
					// The login listener is notified before the register listener;
					// LoginActivity.loginListener must already be set.
					LoginActivity.loginListener.loginSuccess(logincallBack);
					
					RegisterResult registerResult = new RegisterResult();
					registerResult.setCode(result.code);
					registerResult.setMsg(result.msg);
					registerResult.setUsername(result.username);
					registerResult.setUserId(result.userid);
					registerResult.setLogintime(result.logintime);
					registerResult.setSign(result.sign);
					YXFSDKManager.getInstance(activity).mListener.onRegitserResult(registerResult);
					// The window is hidden before LoginSuccess runs, and isOneReigster tells it
					// whether this was a one-tap registration.
					activity.setVisible(false);
					YXFSDKManager.getInstance(activity).LoginSuccess(activity,isOneReigster);//登录成功之后执行的动作

				} else {
					// Same fallback as the SMS case when the server gives no message.
					if (result.msg == null || result.msg.equals("")) {
						result.msg = Tip.NET_WORSE;
					}
					Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT)
							.show();
				}
				break;

			default:
				break;
			}
		}
	};
}
