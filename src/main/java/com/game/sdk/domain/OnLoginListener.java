package com.game.sdk.domain;

/**
 * 登录结果监听
 */
public interface OnLoginListener {

	void loginSuccess(LogincallBack logincallback);

	void loginError(LoginErrorMsg errorMsg);
}
