/*
 * Lets the player pick one of several accounts handed over by the launching screen and log in with
 * it. onCreate sets the orientation, inflates the layout by resource name and wires the list and
 * button; the first account is preselected and row taps overwrite the static username and password
 * fields. The button runs userLoginAsyTask, which sends the login request off the UI thread and
 * passes its result to mHandler. On success mHandler stores the account locally, fills the shared
 * YXFAppService login state and notifies the login listener. No connection, no result, a timeout
 * or a back press all return to LoginActivity.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.adapter.ChooseUserAdapter;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.Tip;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择帐号登陆界面
 * 
 */
public class ChooseUserActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "-----ChooseUserActivity-----";

	/**
	 * What code for the Message that onPostExecute posts to mHandler; it is the only value the
	 * handler acts on.
	 */
	private static final int USERLOGIN = 1004;
	private Button btn_goin;
	private Activity instance;
	private ListView choose_user_list;
	@SuppressWarnings("unused")
	private SharedPreferences sp;
	private ChooseUserAdapter adapter;
	/**
	 * Static, so the background task and the handler read whichever account is currently selected;
	 * the handler saves this password rather than one returned by the server.
	 */
	public static String username;
	public static String password;
	public List<UserInfo> userList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(YXFSDKManager.getInstance(this).isLandscape()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The layout and view ids are looked up by name at runtime through MResource.
		setContentView(MResource.getIdByName(this, "layout",
				"yxf_activity_choose_user"));
		instance = this;
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);
		// initView must run first, because initData and initOnClick both use the views it finds.
		initView();
		initData();
		initOnClick();
	}

	private void initOnClick() {
		btn_goin.setOnClickListener(this);
	}

	private void initData() {
		// The list needs at least one entry, because entry 0 is read straight away as the default
		// selection.
		userList = (List<UserInfo>) getIntent().getSerializableExtra("userList"); // 获取用户列表
		adapter = new ChooseUserAdapter(instance, userList);
		choose_user_list.setAdapter(adapter);
		// Entry 0 stays selected until a row is tapped; tapping the third row, for example, copies
		// the fields of userList.get(2).
		username = userList.get(0).username;
		password = userList.get(0).password;
		choose_user_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				username = userList.get(position).username;
				password = userList.get(position).password;
				adapter.setSelectItem(position); // 设置每一项是否勾选状态
				// Invalidating the data set redraws every row, so only the item passed to
				// setSelectItem shows as selected.
				adapter.notifyDataSetInvalidated(); // 刷新适配器
			}
		});
	}

	private void initView() {
		btn_goin = (Button) findViewById(MResource.getIdByName(instance, "id",
				"btn_goin"));

		choose_user_list = (ListView) findViewById(MResource.getIdByName(
				instance, "id", "choose_user_list"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName(instance, "id", "btn_goin")) {
			// With no connection the request is not attempted and the player goes back to the
			// regular login screen.
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(instance, LoginActivity.class);
				instance.startActivity(intent);
				instance.finish();
			} else {
				// The dialog is closed later, either by the failure branch of onPostExecute or by
				// mHandler.
				DialogUtil.showDialog(instance, "正在登录...");
				new userLoginAsyTask().execute();
			}
		}
	}

	/**
	 * 绑定过账号登陆游戏
	 * 
	 */
	private class userLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		protected ResultCode doInBackground(Void... params) {

			JSONObject jsonObject;
			ResultCode result = null;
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
				jsonObject = new JSONObject();
				// The fields are nested under one key, giving a body such as
				// {"userLogin":{"username":...,"password":...,...}}.
				jsonObject.put("userLogin", jsonStr);
				LogUtils.i(TAG + "绑定过用户名调用userLogin-----username = " + username);
				result = GetDataImpl.getInstance(instance).userLogin(
						jsonObject.toString());
				if (result != null) {
					LogUtils.i(TAG + "绑定过用户名调用userLogin-----code = "
							+ result.code);
					LogUtils.i(TAG + "绑定过用户名调用userLogin-----msg = "
							+ result.msg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Null when building the JSON fails or when userLogin returns nothing; onPostExecute
			// treats both as a network failure.
			return result;

		}

		protected void onPostExecute(ResultCode result) {
			// With timedOut set and code 0 the player goes back to the login screen, but with code
			// 1 the login still completes after a timeout.
			if (result == null || (DialogUtil.timedOut && result.code != 1)) {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(instance, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					instance.startActivity(intent);
					instance.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				super.onPostExecute(result);
				// Both success and server rejection are routed to mHandler, which then checks the
				// code.
				Message msg = new Message();
				msg.what = USERLOGIN;
				msg.obj = result;
				mHandler.sendMessage(msg);

			}
		};

	}

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case USERLOGIN:

				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ResultCode result = (ResultCode) msg.obj;
				// Code 1 is the only success value; any other code shows the server's message
				// instead.
				if (result.code == 1) {
					YXFAppService.ptbkey = result.ptbkey; // 平台币Key
					LogincallBack logincallBack = new LogincallBack();
					LogUtils.i(TAG + "username = " + result.username);
					// With remember-password the password is stored, otherwise an empty string; a
					// record that already exists for the name is first deleted and then saved
					// again with the new value.
					if (LoginActivity.isRemeberPas) { // 选择记住密码
						boolean userLogin = UserLoginInfodao
								.getInstance(instance).findUserLoginInfoByName(
										result.username);
						if (userLogin == false) {
							LogUtils.i(TAG + "没有该帐号信息");
							UserLoginInfodao.getInstance(instance)
									.saveUserLoginInfo(result.username,
											password);
						} else {
							LogUtils.i(TAG + "有该帐号信息");
							UserLoginInfodao.getInstance(instance)
									.deleteUserLoginByName(result.username);
							UserLoginInfodao.getInstance(instance)
									.saveUserLoginInfo(result.username,
											password);
						}
					} else { // 没有选择记住密码
						boolean userLogin = UserLoginInfodao
								.getInstance(instance).findUserLoginInfoByName(
										result.username);
						if (userLogin == false) {
							LogUtils.i(TAG + "没有该帐号信息");
							UserLoginInfodao.getInstance(instance)
									.saveUserLoginInfo(result.username, "");
						} else {
							LogUtils.i(TAG + "有该帐号信息");
							UserLoginInfodao.getInstance(instance)
									.deleteUserLoginByName(result.username);
							UserLoginInfodao.getInstance(instance)
									.saveUserLoginInfo(result.username, "");
						}
					}

					// Clears the first-install flag in the private "config" preferences; commit
					// writes it synchronously.
					sp = instance.getSharedPreferences("config",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isfirst_install_config", false);
					editor.commit();
					UserInfo userinfo = new UserInfo();
					userinfo.username = result.username;
					userinfo.agent = YXFAppService.agentid;
					userinfo.password = password;
					userinfo.userid = result.userid;
					userinfo.imeil = YXFAppService.dm.imeil;
					userinfo.deviceinfo = YXFAppService.dm.deviceinfo;
					userinfo.phone = result.phone;
					userinfo.email = result.email;
					userinfo.gameName = result.gameName;
					// An icon equal to this fixed address is stored as an empty string.
					if ("http://www.sdkvendor.example".equals(result.userIcon)) {
						result.userIcon = "";
					}
					userinfo.userIcon = result.userIcon;
					// The global user, login flag and callback are all set before loginSuccess is
					// called.
					YXFAppService.userinfo = userinfo;
					YXFAppService.isLogin = true;
					logincallBack.logintime = result.logintime;
					logincallBack.sign = result.sign;
					logincallBack.username = result.username;
					logincallBack.userId = result.userid;
					YXFAppService.logincallBack = logincallBack;
					LoginActivity.loginListener.loginSuccess(logincallBack);
					// The window is hidden before control passes to LoginSuccess.
					instance.setVisible(false);
					YXFSDKManager.getInstance(instance).LoginSuccess(instance,
							false);
				} else {
					// A missing or empty message is replaced with Tip.NET_WORSE, so the toast
					// always has text.
					if (null == result.msg || result.msg.equals("")) {
						result.msg = Tip.NET_WORSE;
					}
					Toast.makeText(instance, result.msg, Toast.LENGTH_SHORT)
							.show();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Back always reopens LoginActivity and finishes this screen.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(instance, LoginActivity.class);
		instance.startActivity(intent);
		instance.finish();
	}
}
