/*
 * Callbacks through which the SDK reports login, register, payment and role results, account
 * switches and logout to the game.
 */
package com.game.sdk.domain;

/**
 * SDK结果回调（由游戏通过YXFSDKManager.setSDKListener设置）
 */
public interface YXFSDKListener {

	void onLoginResult(LoginResult result);

	void onRegitserResult(RegisterResult result);

	void onPayResult(PayResult result);

	void onRoleResult(RoleResult result);

	void onSwitchResult();

	void onLoginOut();
}
