/*
 * Runs the account login screen: it restores the last stored account from the local database and,
 * when auto-login is on, shows a quick-login panel and logs in after a short delay; otherwise it
 * shows the form for manual entry. A login takes two server calls. UserLoginAccountAsyTask sends
 * loginAccount to find the usernames bound to the entered account, and LoginAsyTask sends
 * userLogin with one of them. Both tasks post their replies to mHandler, and on success SaveDate
 * stores the account, writes the flags to the config preferences and publishes the result through
 * YXFAppService and the listeners. The userInfo object, the static flags and is_cut_login are
 * shared by all these steps.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LoginResult;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.fragment.RegisterFragmentManager;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.ThreadPoolManager;
import com.game.sdk.util.Tip;
import com.game.sdk.util.Util;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener. onClick matches each clickable view by comparing its id with ids
 * looked up by name through MResource.
 */
public class LoginActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "-----LoginActivity-----";
	private EditText et_username;
	private EditText et_pwd;
	private TextView btn_forget;
	private TextView btn_login;
	private ImageView iv_userselect;
	private ImageView is_quick_login;
	private ImageView is_remeber_pas;
	/**
	 * These flags are static, so the auto-login and remember-password choices last for the rest of
	 * the process. SaveDate also writes both to the config preferences after a successful login.
	 */
	public static boolean isShowQuikLogin;
	public static boolean isRemeberPas;
	private LinearLayout ll_tellogin_back;
	private LinearLayout ll_telregister_back;
	private LinearLayout ll_change_name;
	private TextView tv_quick_username;
	private PopupWindow pw_select_user;  
	private PwAdapter pw_adapter;
	private LinearLayout change_user;
	private LinearLayout ll_is_quick_login;
	private LinearLayout ll_is_remeber_pas;
	private List<UserInfo> userLoginInfos;
	/**
	 * Static callback: SaveDate reports success to it, and the USERLOGIN handler reports
	 * server-side failures to it. onCreate installs a listener that only logs when none has been
	 * assigned.
	 */
	public static  OnLoginListener loginListener;
	private RelativeLayout ll_quick_login;
	private RelativeLayout rl_login;
	private ImageView iv_loadingtu;
	
	/**
	 * The config preferences are opened in initData, so sp is null until initData has run.
	 */
	private SharedPreferences sp;
	private Activity instance;
	/**
	 * Message codes for mHandler: LOGINACCOUNT carries the reply to the account lookup and
	 * USERLOGIN carries the final login reply.
	 */
	private static final int LOGINACCOUNT = 1002;
	private static final int USERLOGIN = 1004;//包含ptbkey的登录
	/**
	 * Holds the credentials and device data shared by login(), both async tasks, the popup picker
	 * and SaveDate. It becomes YXFAppService.userinfo on success.
	 */
	private UserInfo userInfo;
	private UserInfo userinfo_select;
	
	/**
	 * Set when the user switches to the manual form or a lookup fails, and cleared just before a
	 * manual login. While it is true, a UserLoginAccountAsyTask reply is not forwarded to the
	 * handler.
	 */
	private boolean is_cut_login = false;//自动登录用户名,用户名或密码不正确,跳转登录界面是填写刚才输入的用户名,密码;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation follows the SDK manager's landscape setting and stays fixed for the
		// activity's life.
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		setContentView(MResource.getIdByName(LoginActivity.this, "layout", "yxf_activity_login") );
		instance = this;
		
		//窗口大小位置
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);
		
		// Without this default, SaveDate and the USERLOGIN handler would call methods on a null
		// listener.
		if(loginListener == null){
			loginListener = new OnLoginListener() {
				@Override
				public void loginSuccess(LogincallBack logincallback) {
					LogUtils.i(TAG+"登录成功 = "+ logincallback.toString());
				}
				
				@Override
				public void loginError(LoginErrorMsg errorMsg) {
					LogUtils.i(TAG+"登录失败 = "+ errorMsg.toString());
				}
				
			};
		}
		
		// Cleared before the stored account loads. getSqliteUser uses the register fields instead
		// of the stored record only when this flag is true.
		RegisterFragmentManager.isSelfRegister = false;
		// Order matters: the views must exist before initUserInfoData reads the text fields, and
		// initData opens sp before isLoadUserLogin reads it.
		initView();
		initUserInfoData();
		initData();
	}
	
	private void initData() {
		sp = instance.getSharedPreferences("config", Context.MODE_PRIVATE);
		
		// Auto-login forces remember-password on. The stored account is only used when it has a
		// non-empty password, and SaveDate stores an empty password when remember-password is off.
		if(isShowQuikLogin){
			is_quick_login.setBackgroundResource(MResource.getIdByName(instance, "drawable", "yxf_is_quick_login_true"));
			isRemeberPas = true;
		}else{
			is_quick_login.setBackgroundResource(MResource.getIdByName(instance, "drawable", "yxf_is_quick_login_false"));
		}
		if(isRemeberPas){
			is_remeber_pas.setBackgroundResource(MResource.getIdByName(instance, "drawable", "yxf_is_quick_login_true"));
		}else{
			is_remeber_pas.setBackgroundResource(MResource.getIdByName(instance, "drawable", "yxf_is_quick_login_false"));
		}
		
		isLoadUserLogin();
	}
	
	
	/**
	 * Finds every view by name, makes the quick-login panel full width with 20dp margins on the
	 * left, top and right, and routes every clickable view to onClick.
	 */
	private void initView() {
		ll_quick_login = (RelativeLayout) findViewById(MResource.getIdByName(instance, "id", "ll_quick_login"));
		rl_login = (RelativeLayout) findViewById(MResource.getIdByName(instance, "id", "rl_login"));
		iv_loadingtu = (ImageView) findViewById(MResource.getIdByName(instance, "id", "iv_loadingtu"));
		
		iv_userselect = (ImageView) findViewById(MResource.getIdByName(instance, "id", "iv_userselect"));
		change_user = (LinearLayout) findViewById(MResource.getIdByName(instance, "id", "change_user"));
		ll_change_name = (LinearLayout) findViewById(MResource.getIdByName(instance, "id", "ll_change_name"));
		
		ll_tellogin_back = (LinearLayout) findViewById(MResource.getIdByName(instance, "id", "ll_tellogin_back"));
		ll_telregister_back = (LinearLayout) findViewById(MResource.getIdByName(instance, "id", "ll_telregister_back"));
		
		tv_quick_username = (TextView) findViewById(MResource.getIdByName(instance, "id", "tv_quick_username"));
		btn_forget = (TextView) findViewById(MResource.getIdByName(instance, "id", "btn_forget"));
		btn_login = (TextView) findViewById(MResource.getIdByName(instance, "id", "btn_login"));

		et_username = (EditText) findViewById(MResource.getIdByName(instance, "id", "et_username"));
		et_pwd = (EditText) findViewById(MResource.getIdByName(instance, "id", "et_pwd"));
		
		ll_is_quick_login = (LinearLayout) findViewById(MResource.getIdByName(instance, "id", "ll_is_quick_login"));
		is_quick_login = (ImageView) findViewById(MResource.getIdByName(instance, "id", "is_quick_login"));
		ll_is_remeber_pas = (LinearLayout) findViewById(MResource.getIdByName(instance, "id", "ll_is_remeber_pas"));
		is_remeber_pas = (ImageView) findViewById(MResource.getIdByName(instance, "id", "is_remeber_pas"));
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(DimensionUtil.dip2px(instance, 20), DimensionUtil.dip2px(instance, 20), DimensionUtil.dip2px(instance, 20), 0);
		ll_quick_login.setLayoutParams(params);
		
		change_user.setOnClickListener(this);
		ll_change_name.setOnClickListener(this);
		iv_userselect.setOnClickListener(this);
		btn_forget.setOnClickListener(this);
		ll_telregister_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		ll_tellogin_back.setOnClickListener(this);
		ll_is_quick_login.setOnClickListener(this);
		is_quick_login.setOnClickListener(this);
		ll_is_remeber_pas.setOnClickListener(this);
		is_remeber_pas.setOnClickListener(this);
		
		// Any edit to the username clears the password, so code that fills both fields must set
		// the username first, as getSqliteUser and the popup picker do.
		et_username.addTextChangedListener(new TextWatcher() {//用户名变化时清空密码栏
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				et_pwd.setText("");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	/**
	 * The device string joins the line number, "||", then "android" and the OS release; with
	 * release 9 it ends in "||android9", and a null line number becomes the text null through
	 * string concatenation. The username and password are null when their fields are blank.
	 */
	private void initUserInfoData() {
		userInfo = new UserInfo();
		
		TelephonyManager tm = (TelephonyManager) instance.getSystemService(Activity.TELEPHONY_SERVICE);
		
		userInfo.imeil = tm.getDeviceId(); // 获取Imei码
		userInfo.deviceinfo = tm.getLine1Number() + "||" + "android"+Build.VERSION.RELEASE;
		userInfo.agent = YXFAppService.agentid;
		
		String username = et_username.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		
		userInfo.username = TextUtils.isEmpty(username) ? null : username;
		userInfo.password = TextUtils.isEmpty(pwd) ? null : pwd;
		
	}
	
	/**
	 * Sends the fields exactly as getSqliteUser filled them. Unlike the login button path, this
	 * path applies no length or rule checks.
	 */
	private void autoLogin() {
		String username = et_username.getText().toString().trim();
		String password = et_pwd.getText().toString().trim();
		
		login(username, password,true);
	}
	
	/**
	 * The form and the quick-login panel are never shown together. The delayed auto-login in
	 * login() checks whether rl_login is visible to tell whether the user has left the panel.
	 */
	private void showlogin() {
		rl_login.setVisibility(View.VISIBLE);
		ll_quick_login.setVisibility(View.GONE);
	}
	
	private void showquick() {
		rl_login.setVisibility(View.GONE);
		ll_quick_login.setVisibility(View.VISIBLE);
		// A rotating spinner plays while the panel waits for the auto-login reply.
		iv_loadingtu.startAnimation(DialogUtil.rotaAnimation());
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Leaving the quick panel for the form marks the login as cut, so an auto-login reply that
		// is still on its way gets discarded.
		if(v.getId() == MResource.getIdByName(instance, "id", "change_user")){
			is_cut_login = true;
			showlogin();
		}else if(v.getId() == MResource.getIdByName(instance, "id", "ll_is_remeber_pas") || v.getId() == MResource.getIdByName(instance, "id", "is_remeber_pas")){
			if(isRemeberPas){
				isRemeberPas = false;
				is_remeber_pas.setBackgroundResource(MResource.getIdByName(instance, "drawable", "yxf_is_quick_login_false"));
			}else{
				isRemeberPas = true;
				is_remeber_pas.setBackgroundResource(MResource.getIdByName(instance, "drawable", "yxf_is_quick_login_true"));
			}
			
			// Logs the stored preference, not the flag just toggled. The new value reaches the
			// preferences only when SaveDate runs.
			LogUtils.i(TAG+"是否记住密码-----点击-----sp = "+sp.getBoolean("is_remeber_pas", true));
		}else if(v.getId() == MResource.getIdByName(instance, "id", "ll_is_quick_login") || v.getId() == MResource.getIdByName(instance, "id", "is_quick_login")){
			if(isShowQuikLogin){
				isShowQuikLogin = false;
				is_quick_login.setBackgroundResource(MResource.getIdByName(instance, "drawable", "yxf_is_quick_login_false"));
			}else{
				isShowQuikLogin = true;
				is_quick_login.setBackgroundResource(MResource.getIdByName(instance, "drawable", "yxf_is_quick_login_true"));
			}
			
			LogUtils.i(TAG+"是否自动登录-----点击-----sp = "+sp.getBoolean("is_show_quik_login", true));
		}else if(v.getId() == MResource.getIdByName(instance, "id", "ll_change_name")){
			is_cut_login = true;
			showlogin();
		}else if(v.getId() == MResource.getIdByName(instance, "id", "iv_userselect")){
	           userselect(v);
		}else if(v.getId() == MResource.getIdByName(instance, "id", "btn_forget")){
			// The forget-password, register and phone-login buttons each need the network, and
			// each starts its screen and finishes this one.
			if(!NetworkImpl.isNetWorkConneted(instance)){
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(instance, ForgetPasActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
			}
		}else if(v.getId() == MResource.getIdByName(instance, "id", "ll_telregister_back")){
			if(!NetworkImpl.isNetWorkConneted(instance)){
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(instance, RegisterActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
			}
		}else if(v.getId() == MResource.getIdByName(instance, "id", "ll_tellogin_back")){
			if(!NetworkImpl.isNetWorkConneted(instance)){
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(instance, TelLoginActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
			}
		}
		else if(v.getId() == MResource.getIdByName(instance, "id", "btn_login")){
			// Checks run in this order: network, empty username, username length from 6 to 24, the
			// rule check for names that are not email addresses, then empty password, password
			// length from 6 to 16 and the password rule check. For example, a 5-character username
			// is rejected and cleared before the password is looked at.
			String username = et_username.getText().toString().trim();
			String password = et_pwd.getText().toString().trim();
			
			if(!NetworkImpl.isNetWorkConneted(instance)){
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(TextUtils.isEmpty(username)){
				Toast.makeText(instance, Tip.USERNAME_EMPTY, Toast.LENGTH_SHORT).show();
			}else if(username.length() < 6  || username.length() > 24){
				Toast.makeText(instance, Tip.USERNAME_OR_PASSWORD_FALSE, Toast.LENGTH_SHORT).show();
				et_username.setText("");
			}else{
				// Usernames in email format skip the rule check. For any other name, a true result
				// from Util.isRule rejects it.
				if(!Util.isEmail(username)){//不是邮箱
					LogUtils.i(TAG+"username-----不是邮箱");
					
					if(Util.isRule(username)){//true  不符合规则
						LogUtils.i(TAG+"username-----不符合规则");
						
						Toast.makeText(instance, Tip.USERNAME_OR_PASSWORD_FALSE, Toast.LENGTH_SHORT).show();
						et_username.setText("");
						
						return;
						
					}
				}
				
				LogUtils.i(TAG+"username-----final = "+username );
				
				if(TextUtils.isEmpty(password)){
					Toast.makeText(instance, Tip.PASSWORD_EMPTY, Toast.LENGTH_SHORT).show();
				}else if(password.length() < 6  || password.length() > 16 || Util.isRule(password)){
					Toast.makeText(instance, Tip.USERNAME_OR_PASSWORD_FALSE, Toast.LENGTH_SHORT).show();
					et_pwd.setText("");
				}else{
					
					if(userInfo == null){
						initUserInfoData();
					}
					
					// The cut flag is cleared so that the reply to this manual login is handled
					// rather than discarded.
					is_cut_login = false;
					
					login(username, password,false);
				}
			}
		}
	}

	
	/**
	 * Chooses the first screen. Without a network it shows the form with a toast and never loads
	 * the stored account. On first install it shows the form at once while the account loads.
	 * Otherwise getSqliteUser picks between the panel and the form.
	 */
	private void isLoadUserLogin(){
		
		LogUtils.i(TAG+"是否第一次安装-----isLoadUserLogin-----sp = "+sp.getBoolean("isfirst_install_config", true));
		
		if(!NetworkImpl.isNetWorkConneted(instance)){
			Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			showlogin();
		}else if(sp.getBoolean("isfirst_install_config", true)){
			showlogin();
			getSqliteUser();
		}else{
			getSqliteUser();
		}
		
	}
	
	private void getSqliteUser(){
		// Reads the last stored account off the main thread. Any exception leaves the result null,
		// which falls through to the form.
		new AsyncTask<Void, Void, UserInfo>(){

			@Override
			protected UserInfo doInBackground(Void... params) {
				UserInfo userInfo = null;
				
				try {
					userInfo = UserLoginInfodao.getInstance(instance).getUserInfoLast();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return userInfo;
			}

			@Override
			protected void onPostExecute(UserInfo result) {
				LogUtils.i(TAG+"isSelfRegister = "+ RegisterFragmentManager.isSelfRegister);
				
				// Only a record with both a username and a password counts. Accounts saved without
				// remember-password have an empty password and land on the form.
				if(result != null && !TextUtils.isEmpty(result.username) && !TextUtils.isEmpty(result.password)){
					
					// Credentials that were just registered take priority over the stored record.
					if(RegisterFragmentManager.isSelfRegister){
						et_username.setText(RegisterFragmentManager.username);
						et_pwd.setText(RegisterFragmentManager.pwd);
						tv_quick_username.setText(RegisterFragmentManager.username);
					}else{
						et_username.setText(result.username);
						et_pwd.setText(result.password);
						tv_quick_username.setText(result.username);
					}
					
					LogUtils.i(TAG+"用户名长度 = " + et_username.getText().toString().trim().length());
					LogUtils.i(TAG+"用户名长度 = " + tv_quick_username.getText().toString().trim().length());
					
					// Names of 11 or more characters scroll as a marquee. The view is made
					// focusable so that the marquee can run.
					if(tv_quick_username.getText().toString().trim().length() >= 11){
						tv_quick_username.setHorizontallyScrolling(true);
						tv_quick_username.setEllipsize(TextUtils.TruncateAt.MARQUEE);
						tv_quick_username.setFocusable(true);
						tv_quick_username.setFocusableInTouchMode(true);
					}
					
					LogUtils.i(TAG+"是否快速登录 = " +isShowQuikLogin);
					
					if(isShowQuikLogin){
						showquick();
						autoLogin();
					}else{
						showlogin();
					}
					
				}else{
					
					LogUtils.i(TAG+"showlogin()执行了吗");
					showlogin();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	
	/**
	 * Lower-cases the username before sending and clears the first-install flag immediately,
	 * whether or not the login succeeds. A manual login shows a progress dialog and sends at once.
	 * An auto-login first waits 2500 ms on a background thread while the quick panel stays
	 * visible.
	 */
	public void login(String username,String password,boolean isAutoLogin){
		userInfo.username = username.toLowerCase();
		userInfo.password = password;
		
		/**是否第一次安装*/
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isfirst_install_config", false);
		editor.commit();
		
		if(!isAutoLogin){
			DialogUtil.showDialog(instance,"正在登录...");
			new UserLoginAccountAsyTask(isAutoLogin).execute();
		}else{
			
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(2500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Sends only if the form is still hidden. If the user pressed change user
					// during the wait, the form is showing and no request is made.
					if(rl_login.getVisibility() == View.GONE){
						
						new UserLoginAccountAsyTask(isAutoLogin).execute();
					}
					
					super.onPostExecute(result);
				}
			}.execute();
			
		}
		
	}
	/**获取绑定的用户名*/
	public class UserLoginAccountAsyTask extends AsyncTask<Void, Void, ResultCode>{

		/**
		 * Tells how a late reply is treated: a manual reply is dropped once its dialog has closed,
		 * while an auto-login reply is only dropped by the cut flag.
		 */
		private boolean isAutoLogin;
		
		public UserLoginAccountAsyTask(boolean isAutoLogin) {
			this.isAutoLogin = isAutoLogin;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode rc = null;
			try {
				// The body has the form {"loginAccount":{"account","password","appid"}}. A
				// JSONException leaves rc null, which onPostExecute treats like a network failure.
				JSONObject jsonStr = new JSONObject();
				jsonStr.put("account", userInfo.username);
				jsonStr.put("password", userInfo.password);
				jsonStr.put("appid", YXFAppService.appid);
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("loginAccount", jsonStr);
				
				LogUtils.i(TAG+"获取绑定的用户名-----account = "+userInfo.username);
				
				rc = GetDataImpl.getInstance(instance).loginAccount(jsonObject.toString());
				
				if(rc != null){
					LogUtils.i(TAG+"获取绑定的用户名-----code = "+rc.code);
					LogUtils.i(TAG+"获取绑定的用户名-----msg = "+rc.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return rc;
		}

		@Override
		protected void onPostExecute(final ResultCode result) {
			
			// A reply is abandoned when a manual login's dialog is no longer showing or the user
			// has switched to the form. An abandoned success is undone by a logout call on a pool
			// thread. An abandoned null reply, or a failure after the dialog timed out, shows the
			// form and the network toast.
			if((!isAutoLogin && !DialogUtil.isShowing()) || is_cut_login){
				
				if(result != null){
					if(result.code == 1){
						
						ThreadPoolManager.getInstance().addTask(new Runnable() {
							
							@Override
							public void run() {
								try {
									userInfo.username = result.username;
									
									YXFAppService.userinfo = userInfo;
									
									JSONObject json = userInfo.outInfoToJson();
									
									GetDataImpl.getInstance(instance).loginOut(json.toString());
									
									LogUtils.i(TAG+"用户取消登录...");
								} catch (NullPointerException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
				
				
				if(result == null || (DialogUtil.timedOut && result.code != 1)){
					is_cut_login = true;
					showlogin();
					
					try {
						DialogUtil.dismissDialog();
						Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}else if(result != null && (!DialogUtil.timedOut || result.code == 1)){
				super.onPostExecute(result);
				
				Message message = new Message();
				message.what = LOGINACCOUNT;
				message.obj = result;
				mHandler.sendMessage(message);
			}
			else{
				try {
					DialogUtil.dismissDialog();
					
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
	}
	
	/**
	 * Second request: logs in with one concrete username and password and adds the game, device
	 * and agent data taken from YXFAppService.
	 */
	private class LoginAsyTask extends AsyncTask<Void, Void, ResultCode>{

		String username;
		String password;
		public LoginAsyTask(String username,String password) {
			this.username = username;
			this.password = password;
		}
		
		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode rc = null;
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
				
				rc = GetDataImpl.getInstance(instance).userLogin(jsonObject.toString());
				
				if(rc != null){
					LogUtils.i(TAG+"绑定过用户名调用userLogin-----code = "+rc.code);
					LogUtils.i(TAG+"绑定过用户名调用userLogin-----msg = "+rc.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return rc;
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			// The two conditions are exact opposites. Every reply either resets to the form with
			// the network toast or goes to the handler as USERLOGIN, and after a timeout only a
			// success is accepted.
			if(result == null || (DialogUtil.timedOut && result.code != 1)){
				is_cut_login = true;
				
				showlogin();
				
				try {
					DialogUtil.dismissDialog();
					
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(result != null && (!DialogUtil.timedOut || result.code == 1)){
				
				super.onPostExecute(result);
				
				Message message = new Message();
				message.what = USERLOGIN;
				message.obj = result;
				mHandler.sendMessage(message);
				
			}
		}
			
	}
	
	/**
	 * Runs on the main thread after a code-1 USERLOGIN reply. It stores the account, persists the
	 * flags, completes userInfo from the reply and the device data, publishes it with the
	 * callback, notifies both listeners, then hides this window and hands control to the SDK
	 * manager. The second argument is not read.
	 */
	private void SaveDate(ResultCode result,int isEmail){
		
		LogincallBack logincallback = new LogincallBack();
		
		LogUtils.i(TAG+"username = " + userInfo.username);
		LogUtils.i(TAG+"password is empty = " + TextUtils.isEmpty(userInfo.password));
		LogUtils.i(TAG+"memkey = " + result.ptbkey);
		LogUtils.i(TAG+"isRemeberPas = " + isRemeberPas);
		
		// With remember-password the password is stored, and an existing row for the name is
		// deleted and inserted again rather than updated.
		if(isRemeberPas){
			if(!UserLoginInfodao.getInstance(instance).findUserLoginInfoByName(userInfo.username)){//没有该账号信息
					
					LogUtils.i(TAG+"没有该帐号信息");
					
					UserLoginInfodao.getInstance(instance).saveUserLoginInfo(userInfo.username,userInfo.password);
			}else{
				
				LogUtils.i(TAG+"有该帐号信息");
					
				UserLoginInfodao.getInstance(instance).deleteUserLoginByName(userInfo.username);
				UserLoginInfodao.getInstance(instance).saveUserLoginInfo(userInfo.username,userInfo.password);
			}
			
		}else{
			// Without remember-password the account is saved with an empty password, so the next
			// launch shows the form instead of logging in automatically.
			if(!UserLoginInfodao.getInstance(instance).findUserLoginInfoByName(userInfo.username)){//没有该账号信息
					
				LogUtils.i(TAG+"没有该帐号信息");
					
				UserLoginInfodao.getInstance(instance).saveUserLoginInfo(userInfo.username,"");
			}else{
				
				LogUtils.i(TAG+"有该帐号信息");
					
				UserLoginInfodao.getInstance(instance).deleteUserLoginByName(result.username);
				UserLoginInfodao.getInstance(instance).saveUserLoginInfo(userInfo.username,"");
			}
		}
		
		/**是否第一次安装*/
		SharedPreferences.Editor editor = sp.edit();
		// The flags saved here are the values in effect at the moment the login succeeded.
		editor.putBoolean("isfirst_install_config", false);
		editor.putBoolean("is_show_quik_login", isShowQuikLogin);//是否自动登录
		editor.putBoolean("is_remeber_pas", isRemeberPas);
		editor.commit();
		
		userInfo.agent = YXFAppService.agentid;
		userInfo.userid = result.userid;
		userInfo.imeil = YXFAppService.dm.imeil;
		userInfo.deviceinfo = YXFAppService.dm.deviceinfo;
		userInfo.phone = result.phone;
		userInfo.email = result.email; 
		userInfo.gameName = result.gameName;
		
		// An icon equal to this fixed address is blanked before being copied into userInfo.
		if("http://www.sdk-host.example".equals(result.userIcon)){
			result.userIcon = "";
		}
		
		userInfo.userIcon = result.userIcon;
		
		YXFAppService.userinfo = userInfo;
		
		logincallback.logintime = result.logintime;
		logincallback.sign = result.sign;
		logincallback.username = result.username;
		logincallback.userId = result.userid;
		
		YXFAppService.logincallBack = logincallback;
		
		// The static listener is told first, then the SDK manager's listener receives the full
		// LoginResult.
		loginListener.loginSuccess(logincallback);
		
		LoginResult loginResult = new LoginResult();
		loginResult.setCode(result.code);
		loginResult.setMsg(result.msg);
		loginResult.setUsername(result.username);
		loginResult.setUserId(result.userid);
		loginResult.setLogintime(result.logintime);
		loginResult.setSign(result.sign);
		
		YXFSDKManager.getInstance(instance).mListener.onLoginResult(loginResult);
		
		instance.setVisible(false);
		YXFSDKManager.getInstance(instance).LoginSuccess(instance,false);
	}
	
	
	/**
	 * Runs on the main thread. Both tasks post their replies here, so the two login steps finish
	 * in one place.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case LOGINACCOUNT:
					ResultCode rc = (ResultCode) msg.obj;
					// A single bound account goes straight to the second request with that
					// account's credentials. Any other count, including zero, opens
					// ChooseUserActivity with the whole list and finishes this activity.
					if(rc.code == 1){
						if(rc.userList.size() == 1){
							userInfo.username = rc.userList.get(0).username;
							userInfo.password = rc.userList.get(0).password;
							new LoginAsyTask(rc.userList.get(0).username, rc.userList.get(0).password).execute();
						}else{
							Intent intent = new Intent(LoginActivity.this, ChooseUserActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("userList", (Serializable) rc.userList);
							intent.putExtras(bundle);
							instance.startActivity(intent);
							instance.finish();
						}
					}else{
						
						// A failed lookup closes the dialog, marks the login as cut, shows the
						// form and shows the server message.
						try {
							DialogUtil.dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						is_cut_login = true;
						
						showlogin();
						
						Toast.makeText(instance, rc.msg, Toast.LENGTH_SHORT).show();
					}
					
					
					break;

				case USERLOGIN:
					
					try {
						// The dialog is closed before either branch, so both success and failure
						// leave no spinner behind.
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					ResultCode result = (ResultCode) msg.obj;
					if(result.code == 1){
						// The key is stored before SaveDate, so it is already set when the
						// listeners are notified.
						YXFAppService.ptbkey = result.ptbkey;
						
						SaveDate(result,1);
					}else{
						
						showlogin();
						
						LoginErrorMsg errorMsg = new LoginErrorMsg(result.code, result.msg);
						
						loginListener.loginError(errorMsg);
						
						// An empty or null message is replaced by the network text only for the
						// toast; loginError has already received the original message.
						if(result.msg == null || "".equals(result.msg)){
							result.msg = Tip.NET_WORSE;
						}
						
						Toast.makeText(instance, result.msg, Toast.LENGTH_SHORT).show();
					}
				    break;

			}
			
		}
		
	};
	
	/**
	 * Toggles the saved-account dropdown. A tap while it is showing closes it; otherwise the list
	 * is reloaded from the database and shown under the arrow.
	 */
	private void userselect(View v) {
		if (pw_select_user != null && pw_select_user.isShowing()) {
			pw_select_user.dismiss();
			return;
		} else {
			// The old list is cleared and the field is reassigned. PwAdapter reads the field on
			// every call, so it sees the new list.
			if(userLoginInfos != null){
				userLoginInfos.clear();
			}
			
			userLoginInfos = UserLoginInfodao.getInstance(this).getUserLoginInfo();
			
			LogUtils.i(TAG+"userLoginInfos = " + userLoginInfos.size());
			
			if(userLoginInfos != null){
				if(pw_adapter == null)
					pw_adapter = new PwAdapter();
				
				// The popup width is the screen width minus a fixed margin. For example, portrait
				// on a 1080 px screen at density 3 gives 145dp as 435 px, so the popup is about
				// 645 px wide.
				int pwidth;
				if (YXFSDKManager.getInstance(instance).isLandscape()) {
					pwidth = DimensionUtil.getWidth(instance) - DimensionUtil.dip2px(instance, 345);
				}else {
					pwidth = DimensionUtil.getWidth(instance) - DimensionUtil.dip2px(instance, 145);
				}
				
				// The popup is built once and reused; later opens only refresh the adapter.
				if (pw_select_user == null) {
					View view = LayoutInflater.from(instance).inflate(MResource.getIdByName(instance, "layout", "ttw_pw_list"), null);
					ListView lv_pw = (ListView) view.findViewById(MResource.getIdByName(instance, "id", "lv_pw"));
					lv_pw.setCacheColorHint(0);
					lv_pw.setAdapter(pw_adapter);
					
					lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterview, View view,int position, long row) {
							// A pick fills the username before the password so that the text
							// watcher does not wipe the password. It also copies both values into
							// userInfo.
							pw_select_user.dismiss();
							userinfo_select = userLoginInfos.get(position);
							
							et_username.setText(userinfo_select.username);
							et_pwd.setText(userinfo_select.password);
							et_username.setEnabled(true);
							
							userInfo.username = userinfo_select.username;
							userInfo.password = userinfo_select.password;
							
						}
					});
					
					// Focusable with a transparent background, so touching outside the popup
					// closes it.
					pw_select_user = new PopupWindow(view, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					pw_select_user.setBackgroundDrawable(new ColorDrawable(0));
					pw_select_user.setContentView(view);
				} else {
					pw_adapter.notifyDataSetChanged();
				}
				
				// The negative x offset of the popup width minus 10dp moves the popup left of the
				// arrow, so its right edge sits near the arrow.
				pw_select_user.showAsDropDown(v, -pwidth + DimensionUtil.dip2px(instance, 10), 0);
			}
		}
	}
	
	/**
	 * Shows the usernames from userLoginInfos; each row has a delete button.
	 */
	private class PwAdapter extends BaseAdapter{

		private ImageView iv_delete;
		
		@Override
		public int getCount() {
			return userLoginInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return userLoginInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position,  View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(instance).inflate(MResource.getIdByName(instance, "layout", "ttw_pw_list_item"), null);
			}
			
			TextView tv = (TextView) convertView.findViewById(MResource.getIdByName(instance, "id", "tv_username"));
			// Delete clears the fields if the deleted name is the one showing, removes the
			// database row and the list entry, and refreshes the list while the popup stays open.
			iv_delete = (ImageView) convertView.findViewById(MResource.getIdByName(instance, "id", "ib_delete"));
			
			iv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(et_username.getText().toString().trim().equals(userLoginInfos.get(position).username)){
						et_username.setText("");
						et_pwd.setText("");
					}
					
					UserLoginInfodao.getInstance(LoginActivity.this).deleteUserLoginByName(userLoginInfos.get(position).username);
					
					userLoginInfos.remove(position);
					
					if(pw_adapter != null){
						pw_adapter.notifyDataSetChanged();
					}
					
				}
			});
			
			tv.setText(userLoginInfos.get(position).username);
			
			return convertView;
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishes this screen after the default back handling, so pressing back closes the login
		// screen.
		LoginActivity.this.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
