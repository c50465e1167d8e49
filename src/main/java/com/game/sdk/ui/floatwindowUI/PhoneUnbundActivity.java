/*
 * Runs the screen that removes the logged-in user's bound phone number. A send-code tap runs
 * get_codeAsyTask, which sends a getMobileSms request off the UI thread and passes the result to
 * mHandler; the handler stores the returned session id in the sessionId view and starts the
 * 120-second countdown on success. A submit tap first checks the code and password locally, then
 * submitAsyTask sends a userBindMob request carrying that stored session id. On success the
 * handler clears the cached phone number and returns to UserCenterActivity on page 4.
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

//手机解绑
public class PhoneUnbundActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "-----PhoneUnbundActivity-----";
	/**
	 * Points to this activity; the tasks and mHandler use it as their Context and to finish the
	 * screen.
	 */
	private Activity instance;
	private RelativeLayout title_cancel;
	private TextView username;
	private TextView old_phone;
	private TextView get_code;
	private TextView submit;
	/**
	 * Holds the session id from the last send-code reply; submitAsyTask reads its text as the
	 * sessionid field, so it is empty until a code has been requested.
	 */
	private TextView sessionId;
	private EditText new_phone;
	private EditText code;
	private EditText pas;
	
	/**
	 * Created in initData, started by mHandler only when a code is sent with code 1, and cancelled
	 * in onDestroy.
	 */
	TimeCount time; //倒计时
	/**
	 * Message codes that route task results through mHandler.
	 */
	private final int SENDCODE = 101;//发送验证码
	private final int BOUND = 102;//解绑
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//根据横竖屏设置方向
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		
		setContentView(MResource.getIdByName(this, "layout", 
				"yxf_activity_phone_unbound"));
		
		instance = this;
		YXFSDKManager.getInstance(instance).getWindow(instance, 240,20);
		
		// initView must run first, because initData and initOnClick use the views it looks up.
		initView();
		initData();
		initOnClick();
	}
	
	/**
	 * 初始化监听
	 */
	private void initOnClick() {
		title_cancel.setOnClickListener(this);
		submit.setOnClickListener(this);
		get_code.setOnClickListener(this);
		
	}
	
	/**
	 * 数据初始化
	 */
	private void initData() {
		username.setText(YXFAppService.userinfo.username);
		old_phone.setText(Util.SpiltPhone(YXFAppService.userinfo.phone));
		// 120000 ms with 1000 ms ticks gives about 120 ticks; with 45300 ms left, onTick shows
		// 45300 / 1000 = "45秒".
		time = new TimeCount(120000,1000);//构造CountDownTimer对象  
		// Starts with no session id, so a submit made before any code request sends an empty
		// sessionid.
		sessionId.setText("");
	}
	
	/**
	 * 控件初始化
	 */
	private void initView() {
		title_cancel = (RelativeLayout) findViewById(MResource.getIdByName(instance, "id",
				"title_cancel"));
		username = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"username"));
		old_phone = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"old_phone"));
		get_code = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"get_code"));
		submit = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"submit"));
		sessionId = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"sessionId"));
		new_phone = (EditText) findViewById(MResource.getIdByName(instance, "id",
				"new_phone"));
		code = (EditText) findViewById(MResource.getIdByName(instance, "id",
				"code"));
		pas = (EditText) findViewById(MResource.getIdByName(instance, "id",
				"pas"));
		
	}
	
	@Override
	public void onClick(View v) {
		
		// View ids are looked up by resource name through MResource, so each click compares
		// against ids fetched at runtime.
		if (v.getId() == MResource.getIdByName(instance, "id", "title_cancel")) {
			Intent intent = new Intent(instance, UserCenterActivity.class);
			intent.putExtra("page", 4);
			startActivity(intent);
			finish();
			
		}else if(v.getId() == MResource.getIdByName(instance, "id",
				"submit")){
			// The network is checked before any input is validated, so without a connection only
			// the network tip shows.
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			}else {
				//验证码为空
				if (TextUtils.isEmpty(code.getText().toString().trim())) {
					Toast.makeText(instance, Tip.SEND_CODE_EMPTY, Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(pas.getText().toString().trim())) {
					Toast.makeText(instance, Tip.PASSWORD_EMPTY, Toast.LENGTH_SHORT).show();
				}else if (!YXFAppService.userinfo.password.equals(pas.getText().toString().trim())) {
					Toast.makeText(instance, Tip.PASSWORD_FAIL, Toast.LENGTH_SHORT).show();
					pas.setText("");
				}else {
					// This progress dialog is closed either in submitAsyTask.onPostExecute or in
					// the BOUND branch of mHandler.
					DialogUtil.showDialog(instance, "正在解绑，请稍候...");
					new submitAsyTask().execute();
				}
			}
		}else if (v.getId() == MResource.getIdByName(instance, "id", "get_code")) {
			//发送验证码
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			}else {
				DialogUtil.showDialog(instance, Tip.SEND_CODE);
				new get_codeAsyTask().execute();
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this screen; the user center is then opened on page
		// 4, as the title cancel button does.
		super.onBackPressed();
		Intent intent = new Intent(instance, UserCenterActivity.class);
		intent.putExtra("page", 4);
		startActivity(intent);
		instance.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks no longer update get_code after the screen is gone.
		time.cancel();
	}
	
	// 倒计时（120秒，间隔1秒）  
    class TimeCount extends CountDownTimer {  
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        }  
        @Override  
        public void onFinish() {//计时完毕时触发  
        	// When the countdown ends, the button is re-enabled with a resend label.
        	get_code.setText("重新发送");  
        	get_code.setClickable(true);  
        }  
        @Override  
        public void onTick(long millisUntilFinished){//计时过程显示  
        	// Each tick keeps the button disabled and shows the seconds left, using integer
        	// division.
        	get_code.setClickable(false);  
        	get_code.setText(millisUntilFinished / 1000+"秒");  
        }  
    }
	
	/**
	 * 获取验证码
	 */
	private class get_codeAsyTask extends AsyncTask<Void, Void, ResultCode>{

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode resultCode=null;
			try {
				JSONObject param = new JSONObject();
				param.put("username", YXFAppService.userinfo.username);
				param.put("appid", YXFAppService.appid);
				param.put("mobile", YXFAppService.userinfo.phone);
				// The request is nested under the key "getMobileSms", with operatetype 3 and the
				// cached phone number.
				param.put("operatetype", 3);
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("getMobileSms", param);
				LogUtils.i(TAG+"手机解绑-----获取验证码-----jsonObject = "+jsonObject);
				
				// resultCode stays null if this call returns null or if building the JSON throws,
				// and onPostExecute treats null as a network failure.
				resultCode = GetDataImpl.getInstance(instance).getMobileSms(jsonObject.toString());
				if (resultCode!=null) {
					LogUtils.i(TAG+"手机解绑-----获取验证码-----code = "+resultCode.code);
					LogUtils.i(TAG+"手机解绑-----获取验证码-----sessionId = "+resultCode.sessionId);
					LogUtils.i(TAG+"手机解绑-----获取验证码------msg = "+resultCode.msg);
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			return resultCode;
		}
		
		@Override
		protected void onPostExecute(ResultCode result) {
			// A result is handed to the handler only when it is non-null and either
			// DialogUtil.timedOut is false or code is 1. Every other case closes the dialog and shows
			// the network tip.
			if (result != null && ((!DialogUtil.timedOut)||result.code==1)) {
				super.onPostExecute(result);
				// The UI work for a result is done in mHandler's SENDCODE branch, which also
				// closes the dialog.
				Message message = new Message();
				message.what = SENDCODE;
				message.obj = result;
				mHandler.sendMessage(message);
			}else {
				try {
					  DialogUtil.dismissDialog();
				      Toast.makeText(instance, Tip.NET_WORSE,
				     Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 解绑
	 */
	private class submitAsyTask extends AsyncTask<Void, Void, ResultCode>{

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode resultCode = null;
			try {
				JSONObject param = new JSONObject();
				param.put("username", YXFAppService.userinfo.username);
				param.put("appid", YXFAppService.appid);
				// Uses the id saved by the SENDCODE branch; mobile is sent empty and unbund is "1"
				// for this request.
				param.put("sessionid", sessionId.getText().toString().trim());
				param.put("mobile", "");
				param.put("smscode", code.getText().toString().trim());
				param.put("userpwd", pas.getText().toString().trim());
				param.put("unbund", "1");
				param.put("device", "2");
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userBindMob", param);
				
				// The same PhoneBound call is used for this unbind request, made with the
				// userBindMob key.
				resultCode = GetDataImpl.getInstance(instance).PhoneBound(jsonObject.toString());
				if (resultCode!=null) {
					LogUtils.i(TAG+"手机解绑-----code = "+resultCode.code);
					LogUtils.i(TAG+"手机解绑-----msg = "+resultCode.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return resultCode;
		}
		
		@Override
		protected void onPostExecute(ResultCode result) {
			// The gating is the same as for the code request: the result must be non-null, and
			// either the dialog has not timed out or the code is 1.
			if (result!=null && ((!DialogUtil.timedOut)||result.code == 1)) {
				super.onPostExecute(result);
				// Only code 1 goes to the handler; any other code closes the dialog here and shows
				// the server message.
				if (result.code == 1) {
					Message message = new Message();
					message.what = BOUND;
					message.obj = result;
					mHandler.sendMessage(message);
				}else {
					try {
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A null or empty server message is replaced with the network tip before the
					// toast.
					if (result.msg == null||"".equals(result.msg)) {
						result.msg = Tip.NET_WORSE;
					}
					// 解绑失败
					Toast.makeText(instance, result.msg,
							Toast.LENGTH_SHORT).show();
				}
				
			}else {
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
	 * Created as a field of the activity, so it is bound to the main thread's Looper and
	 * handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDCODE:// 发送验证码短信
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ResultCode result = (ResultCode) msg.obj;
				// The session id is stored even when code is not 1, so a later submit sends
				// whatever the last reply returned.
				sessionId.setText(result.sessionId);
				LogUtils.i(TAG+"手机解绑-----获取验证码-----sessionId = "+sessionId.getText().toString().trim());
				if (result.code == 1) {
					//开始倒计时
					time.start();
					Toast.makeText(instance,
							Tip.SEND_SMS_CODE_SUCCESS,
							Toast.LENGTH_SHORT).show();
				} else {
					// A blank failure message falls back to the send-code failure tip.
					if (result.msg == null || ("").equals(result.msg)) {
						result.msg = Tip.SEND_CODE_FAIL;
					}
					Toast.makeText(instance, result.msg,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case BOUND:
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ResultCode unbindResult = (ResultCode) msg.obj;
				String toastText = unbindResult.msg;
				// The success toast uses the server message, or the network tip if that message is
				// blank.
				if(toastText == null || toastText.equals("")){
					toastText = Tip.NET_WORSE;
				}
				Toast.makeText(instance, toastText,
						Toast.LENGTH_SHORT).show();
				
				//清空手机号码
				YXFAppService.userinfo.phone="";
				
				// Returns to the user center on page 4, the same target as the cancel and back
				// actions.
				Intent intent = new Intent(instance,UserCenterActivity.class);
				intent.putExtra("page", 4);
				startActivity(intent);
				instance.finish();
				break;

			default:
				break;
			}
		}
	};
}
