/*
 * Part of the SDK server stand-in (see SdkServer): the actions of one area of the SDK.
 * User center (password, records, phone and e-mail binding, avatar upload).
 */
package com.game.sdk.server;

public class UserCenterActions {
	private final SdkServer s;

	UserCenterActions(SdkServer s) {
		this.s = s;
	}

	/** Puts this area's actions into s.actions (outer keys) and s.paths (URLs). */
	void register() {
	}

	/** Empties this area's state (SdkServer.reset). */
	void reset() {
	}
}
