/*
 * Gives login UI tests a shared game-side setup. Before each test it clears the static login state
 * left by earlier tests. showLogin then sets an SDK listener and an OnLoginListener that record
 * what each callback received into the protected fields, and returns the LoginActivity that the
 * call started. Subclasses drive the screens and then read success, error, loginResult and
 * registerResult. Two helpers read a dialog's text view and, by reflection, whether FloatManager's
 * float view is visible.
 */
package com.game.sdk.ui.mainUI;


import android.view.View;
import android.widget.TextView;

import org.junit.Before;

import com.game.sdk.SdkTestBase;
import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LoginResult;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.RegisterResult;
import com.game.sdk.fragment.RegisterFragmentManager;
import com.game.sdk.ui.floatView.FloatManager;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.RoloeTestListener;

/** The game's side of a login: showLogin with a listener, and what each callback received. */
public abstract class LoginTestBase extends SdkTestBase {
	/**
	 * Written only by the listeners set in showLogin. JUnit makes a new instance per test, so
	 * these start null and tests wait for them to become non-null.
	 */
	protected LogincallBack success;
	protected LoginErrorMsg error;
	protected String loginResult, registerResult;

	/**
	 * These statics outlive a single test in the same class loader. Resetting them keeps a
	 * listener or flag set by an earlier test from steering this test's login.
	 */
	@Before
	public void forgetLogin() throws Exception {
		YXFAppService.proclation = null;
		LoginActivity.loginListener = null;
		RegisterFragmentManager.isSelfRegister = false;
		DialogUtil.timedOut = false;
	}

	/** YXFSDKManager.showLogin as a game calls it; the login screen it starts. */
	protected LoginActivity showLogin(boolean quick) {
		YXFSDKManager sdk = YXFSDKManager.getInstance(game);
		sdk.setSDKListener(new RoloeTestListener() {
			@Override
			public void onLoginResult(LoginResult result) {
				loginResult = result.toString();
			}

			@Override
			public void onRegitserResult(RegisterResult result) {
				registerResult = result.toString();
			}
		});
		sdk.showLogin(game, quick, new OnLoginListener() {
			@Override
			public void loginSuccess(LogincallBack callback) {
				success = callback;
			}

			@Override
			public void loginError(LoginErrorMsg msg) {
				error = msg;
			}
		});
		return next(game, LoginActivity.class);
	}

	protected static String text(android.app.Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the private field mFloatView by reflection and returns true only when that view is
	 * VISIBLE.
	 */
	protected static boolean floatBallShown() throws Exception {
		java.lang.reflect.Field f = FloatManager.class.getDeclaredField("mFloatView");
		f.setAccessible(true);
		return ((View) f.get(FloatManager.getInstance(null))).getVisibility() == View.VISIBLE;
	}
}
