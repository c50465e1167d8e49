/*
 * Part of the SDK server stand-in (see SdkServer): the actions of one area of the SDK.
 * Login, registration and password recovery (LoginActivity, TelLoginActivity, ChooseUserActivity, RegisterActivity, the password-recovery screens).
 */
package com.game.sdk.server;

public class LoginActions {
	private final SdkServer s;

	LoginActions(SdkServer s) {
		this.s = s;
	}

	/** Puts this area's actions into s.actions (outer keys) and s.paths (URLs). */
	void register() {
	}

	/** Empties this area's state (SdkServer.reset). */
	void reset() {
	}
}
