/*
 * Holds a Context field that is fixed at null and never assigned.
 */
package com.galtenor.kxqp.sdk;

import android.content.Context;

public final class ContextHolder {
	@SuppressWarnings("unused")
	private final Context context = null;
}
