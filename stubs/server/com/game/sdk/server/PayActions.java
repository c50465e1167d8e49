/*
 * Part of the SDK server stand-in (see SdkServer): the actions of one area of the SDK.
 * Payment (ChargeActivity, AlipayActivity, NowPayActivity, PtbActivity, GameCurrencyActivity).
 */
package com.game.sdk.server;

public class PayActions {
	private final SdkServer s;

	PayActions(SdkServer s) {
		this.s = s;
	}

	/** Puts this area's actions into s.actions (outer keys) and s.paths (URLs). */
	void register() {
	}

	/** Empties this area's state (SdkServer.reset). */
	void reset() {
	}
}
