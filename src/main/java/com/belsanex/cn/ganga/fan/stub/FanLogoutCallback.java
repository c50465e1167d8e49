package com.belsanex.cn.ganga.fan.stub;

import android.util.Log;

import com.game.sdk.domain.RolecallBack;
import com.game.sdk.domain.onRoleListener;

public final class FanLogoutCallback implements onRoleListener {
	private FanActivityStub stub;

	public FanLogoutCallback(FanActivityStub stub) {
		this.stub = stub;
	}

	@Override
	public void onSuccess(RolecallBack callBack) {
		Log.e("fan", "exit report:" + callBack.code + " " + callBack.msg);
		FanUserManager.setLoggedIn(false);
	}

	@Override
	public void onError(RolecallBack callBack) {
		Log.e("fan", "exit report failed:" + callBack.code + " " + callBack.msg);
	}
}
