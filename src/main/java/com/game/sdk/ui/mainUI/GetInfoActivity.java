/*
 * Test screen that reports a role event through YXFSDKManager.getRoleInfo and shows what was sent
 * and what came back. Each button click reads the five input fields into a RoleInfo, writes it to
 * the shared static TextView, and calls getRoleInfo with the event type for that button (create
 * role, select server, enter game, level up or exit game) and a RoleListener that only logs. The
 * static setInfo overloads let other code append a result or message below the current text.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.RoleInfo;
import com.game.sdk.domain.RoleResult;
import com.game.sdk.domain.RolecallBack;
import com.game.sdk.domain.onRoleListener;
import com.game.sdk.util.Constants;
import com.game.sdk.util.MResource;
import com.lidroid.xutils.util.LogUtils;

public class GetInfoActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "-----GetInfoActivity-----";
	private Button one;
	private Button two;
	private Button three;
	private Button four;
	private Button five;

	private EditText role_name;
	private EditText level;
	private EditText service_id;
	private EditText service_name;
	private EditText vip;

	/**
	 * Static so the static setInfo methods can reach the view of the most recently created
	 * instance; it is null until onCreate runs.
	 */
	private static TextView text;
	private Activity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(MResource.getIdByName(this, "layout", "yxf_activity_getinfo"));
		instance = this;
		one = (Button) findViewById(MResource.getIdByName(instance, "id", "one"));
		two = (Button) findViewById(MResource.getIdByName(instance, "id", "two"));
		three = (Button) findViewById(MResource.getIdByName(instance, "id", "three"));
		four = (Button) findViewById(MResource.getIdByName(instance, "id", "four"));
		five = (Button) findViewById(MResource.getIdByName(instance, "id", "five"));

		role_name = (EditText) findViewById(MResource.getIdByName(instance, "id", "role_name"));//角色名字
		level = (EditText) findViewById(MResource.getIdByName(instance, "id", "level"));//玩家级别
		service_id = (EditText) findViewById(MResource.getIdByName(instance, "id", "service_id"));//服务器id
		service_name = (EditText) findViewById(MResource.getIdByName(instance, "id", "service_name"));//服务器名称
		vip = (EditText) findViewById(MResource.getIdByName(instance, "id", "vip"));//VIP 级别
		text = (TextView) findViewById(MResource.getIdByName(instance, "id", "info"));
		
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		five.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The text is cleared and refilled with the request before the call, so a later setInfo
		// appends its result under this request.
		text.setText("");
		RoleInfo info= new RoleInfo();
		info.setRoleName(role_name.getText().toString());
		info.setRoleVIP(vip.getText().toString());
		info.setRoleLevel(level.getText().toString());
		info.setServerID(service_id.getText().toString());
		info.setServerName(service_name.getText().toString());
		text.setText("传递参数 = \n"+info.toString());
		// Every button builds the same RoleInfo and differs only in the Constants type passed to
		// getRoleInfo.
		if(one!=null&&one.getId()==v.getId()){
			YXFSDKManager.getInstance(instance).getRoleInfo(instance, info, Constants.TYPE_CREATE_ROLE,new RoleListener());
		}
		if(two!=null&&two.getId()==v.getId()){
			YXFSDKManager.getInstance(instance).getRoleInfo(instance, info, Constants.TYPE_SELECT_SERVER,new RoleListener());
		}
		if(three!=null&&three.getId()==v.getId()){
			YXFSDKManager.getInstance(instance).getRoleInfo(instance, info, Constants.TYPE_ENTER_GAME,new RoleListener());
		}
		if(four!=null&&four.getId()==v.getId()){
			YXFSDKManager.getInstance(instance).getRoleInfo(instance, info, Constants.TYPE_LEVEL_UP,new RoleListener());
		}
		if(five!=null&&five.getId()==v.getId()){
			YXFSDKManager.getInstance(instance).getRoleInfo(instance, info, Constants.TYPE_EXIT_GAME,new RoleListener());
		}
	}
	/**
	 * Only logs the outcome; it never writes to the TextView.
	 */
	public class RoleListener implements onRoleListener{
		@Override
		public void onSuccess(RolecallBack back) {
				LogUtils.i(TAG+"获取用户信息成功"+back.toString());
		}
		@Override
		public void onError(RolecallBack back) {
				LogUtils.i(TAG+"获取用户信息失败"+back.toString());
		}
	}
	/**
	 * Appends the result below the current text; if the view is empty, it stays empty instead of
	 * showing the result alone.
	 */
	public static void setInfo(RoleResult result){
		String info="";
		if(text!=null){
			if(!TextUtils.isEmpty(text.getText().toString())){
				info=text.getText().toString()+'\n'+"返回结果 = "+'\n'+result.toString();
			}
			text.setText(info);
		}
	}
	/**
	 * Same appending rule for a plain message: text "A" and s "B" produce "A" and "B" on separate
	 * lines.
	 */
	public static void setInfo(String s){
		String info="";
		if(text!=null){
			if(!TextUtils.isEmpty(text.getText().toString())){
				info = text.getText().toString()+'\n'+s;
			}
			text.setText(info);
		}
	}
	
}
