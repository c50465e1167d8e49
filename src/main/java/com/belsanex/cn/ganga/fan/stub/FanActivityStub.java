/*
 * Connects the host activity's lifecycle to the YXF SDK manager. onCreate stores the manager in a
 * static field and sets the screen orientation. onResume and onStop show or hide the SDK float
 * view according to the login flag kept in FanUserManager, and onDestroy reports a logout for the
 * current role. FanPayStub and FanUserManager use the same static manager, so the activity must be
 * created before login or payment starts.
 */
package com.belsanex.cn.ganga.fan.stub;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.RoleInfo;
import com.belsanex.cn.ganga.base.IActivityStub;
import com.belsanex.cn.ganga.fan.config.FanConfigHolder;
import com.belsanex.cn.ganga.fan.config.FanRoleData;

public final class FanActivityStub implements IActivityStub{
	/**
	 * Shared with the pay and user stubs, and null until onCreate runs.
	 */
	public static YXFSDKManager sdkManager;
	
	@Override
	public final void onCreate(Activity activity) {
			// Resets the shared login flag, so onResume hides the float view until a login sets
			// the flag again. Then a config orientation of 0 selects landscape, and any other
			// value selects portrait.
			FanUserManager.setLoggedIn(false);
			// 初始化参数
			boolean isLandscape = FanConfigHolder.getConfig().orientation == 0 ? true:false;
			Log.e("fan", "screen:"+isLandscape);
			// sdkManager is assigned only here, so onStop, onDestroy, login and pay all need
			// onCreate to have run first.
			sdkManager = YXFSDKManager.getInstance(activity);
			YXFSDKManager.setIsLandscape(isLandscape);
	}

	@Override
	public final void onResume(Activity activity) {
		// Runs on every resume, including after onStop removed the view, so the float view comes
		// back only while the user is logged in.
		if (FanUserManager.isLoggedIn()) {
			YXFSDKManager.getInstance(activity).showFloatView();
			Log.e("fan", "onresume show");
		}else{
			YXFSDKManager.getInstance(activity).removeFloatView();
			Log.e("fan", "onresume remove");
		}
	}

	@Override
	public final void onDestroy(Activity activity) {
		// Copies the role fields from the config into the SDK's RoleInfo. The 5 passed to LoginOut
		// is the same value as Constants.TYPE_EXIT_GAME.
		RoleInfo roleInfo = new RoleInfo();
		FanRoleData roleData =  FanConfigHolder.getConfig().getRoleData();
		roleInfo.setRoleName(roleData.roleName);
		roleInfo.setRoleVIP(roleData.roleVip);
		roleInfo.setRoleLevel(roleData.roleLevel);
		roleInfo.setServerID(roleData.serverId);
		roleInfo.setServerName(roleData.serverName);
		sdkManager.LoginOut(roleInfo, 5, new FanLogoutCallback(this));
	}

	@Override
	public final void onStop(Activity activity) {
		sdkManager.removeFloatView();
	}

	@Override
	public final void onRestart(Activity activity) {
		
	}
	

	@Override
	public final void onPause(Activity activity) {
	}

	@Override
	public final void onNewIntent(Intent intent) {
		
	}
	
	@Override
	public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public final void applicationInit(Activity activity) {
		// Passes the activity to FanConfigHolder.init. onCreate, login and payment later read
		// their values through FanConfigHolder.getConfig.
		FanConfigHolder.init(activity);
	}

	@Override
	public final void applicationDestroy(Activity activity) {
		
	}

}
