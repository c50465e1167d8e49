package com.belsanex.cn.ganga.fan.stub;

import android.app.Activity;
import android.util.Log;

import com.belsanex.cn.ganga.helper.SFOnlineUser;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;

public final class FanLoginCallback implements OnLoginListener {
	private FanUserManager manager;
	private Activity activity;

	public FanLoginCallback(FanUserManager manager, Activity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public void loginSuccess(LogincallBack logincallBack) {
		Log.e("fan", "login success:" + logincallBack.username);
		FanUserManager.setLoggedIn(true);
		manager.onLoginSuccess(new SFOnlineUser(logincallBack.userId,
				logincallBack.username, logincallBack.sign), activity);
	}

	@Override
	public void loginError(LoginErrorMsg errorMsg) {
		Log.e("fan", "login error:" + errorMsg.msg);
		manager.onLoginFailed(errorMsg.msg, activity);
	}
}
