/*
 * Handles login and logout through the SDK and relays login events to the one listener the game
 * registers. The static loggedIn flag is the shared state. FanActivityStub resets it in onCreate
 * and reads it in onResume to decide whether the float view is shown, and logout clears it. login
 * hands this object to FanLoginCallback. The three listener methods forward only when a listener
 * is set.
 */
package com.belsanex.cn.ganga.fan.stub;

import android.app.Activity;

import com.belsanex.cn.ganga.base.IUserManager;
import com.belsanex.cn.ganga.fan.config.FanConfigHolder;
import com.belsanex.cn.ganga.helper.SFOnlineLoginListener;
import com.belsanex.cn.ganga.helper.SFOnlineUser;

public final class FanUserManager implements IUserManager, SFOnlineLoginListener {

	/**
	 * Static, so one listener serves every instance; each setUserListener call replaces it.
	 */
	static SFOnlineLoginListener userListener;
	
	public static boolean loggedIn = false;

	
	public static void setLoggedIn(boolean loggedIn) {
		FanUserManager.loggedIn = loggedIn;
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	@Override
	public final void login(Activity activity, Object extra) {
		// A loginMode of 0 passes true for auto login, and any other value passes false.
		boolean isAutoLogin = FanConfigHolder.getConfig().loginMode == 0 ? true : false;
		FanActivityStub.sdkManager.showLogin(activity, isAutoLogin, new FanLoginCallback(this, activity));
	}

	@Override
	public final void logout(Activity activity, Object extra) {
		// This call has no null check, unlike the forwarding methods below, so setUserListener
		// must run before logout. The listener is told before the flag is cleared and the float
		// view removed.
		userListener.onLogout("onLogout");
		loggedIn = false;
		FanActivityStub.sdkManager.removeFloatView();
	}

	@Override
	public final void setUserListener(Activity activity, SFOnlineLoginListener listener) {
		userListener = listener;
	}


	@Override
	public final void onLogout(Object appParams) {
		if (userListener != null) {
			userListener.onLogout(appParams);
		}
	}

	@Override
	public final void onLoginSuccess(SFOnlineUser user, Object appParams) {
		if (userListener != null) {
			userListener.onLoginSuccess(user, appParams);
		}
	}

	@Override
	public final void onLoginFailed(String failMsg, Object appParams) {
		if (userListener != null) {
			userListener.onLoginFailed(failMsg, appParams);
		}
	}

}
