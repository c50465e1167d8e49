/*
 * Part of the SDK server stand-in (see SdkServer): the actions of one area of the SDK.
 * Float menu (gifts, notices, sharing).
 */
package com.game.sdk.server;

public class FloatActions {
	private final SdkServer s;

	FloatActions(SdkServer s) {
		this.s = s;
	}

	/** Puts this area's actions into s.actions (outer keys) and s.paths (URLs). */
	void register() {
	}

	/** Empties this area's state (SdkServer.reset). */
	void reset() {
	}
}
