/*
 * Implements the SDK listener by writing each callback's result to the log with a fixed tag
 * prefix. The role result is also handed to GetInfoActivity.setInfo.
 */
package com.game.sdk.util;

import com.game.sdk.domain.LoginResult;
import com.game.sdk.domain.PayResult;
import com.game.sdk.domain.RegisterResult;
import com.game.sdk.domain.RoleResult;
import com.game.sdk.domain.YXFSDKListener;
import com.game.sdk.ui.mainUI.GetInfoActivity;
import com.lidroid.xutils.util.LogUtils;

public class RoloeTestListener implements YXFSDKListener {
	private static final String TAG = "-----RoloeTestListener-----";

	@Override
	public void onLoginResult(LoginResult result) {
		// result.toString() is called directly, so a null result throws here instead of being
		// logged.
		LogUtils.i(TAG + "LoginResult = " + result.toString());
	}

	@Override
	public void onRegitserResult(RegisterResult result) {
		LogUtils.i(TAG + "RegisterResult = " + result.toString());
	}

	@Override
	public void onPayResult(PayResult result) {
		LogUtils.i(TAG + "PayResult = " + result.toString());
	}

	@Override
	public void onRoleResult(RoleResult result) {
		LogUtils.i(TAG + "RoleResult = " + result.toString());
		// The only callback with an effect beyond logging.
		GetInfoActivity.setInfo(result);
	}

	@Override
	public void onSwitchResult() {
		LogUtils.i(TAG + "切换账号回调");
	}

	@Override
	public void onLoginOut() {
		LogUtils.i(TAG + "退出回调");
	}

}
