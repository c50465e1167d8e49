/*
 * Callback pair for the outcome of a role submission; each method receives a RolecallBack.
 */
package com.game.sdk.domain;

/**
 * 提交角色信息结果监听
 */
public interface onRoleListener {

	void onSuccess(RolecallBack rolecallBack);

	void onError(RolecallBack rolecallBack);
}
