/*
 * Wraps a target, given as an activity manager object, in an invocation handler. Calls to
 * startActivity and broadcastIntent go through private handler methods found by name, and every
 * other call goes straight to the target. Each handler either returns without calling the target,
 * or adjusts the Intent in place and then calls the target.
 */
package com.galtenor.kxqp.sdk;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.galtenor.kxqp.sdk.reflect.AndroidVersion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * {@link TargetInvocationHandler} that intercepts {@code startActivity()}
 * and {@code broadcastIntent()} calls made on the target.
 *
 */
final class IntentInterceptHandler extends TargetInvocationHandler {
    final private HashMap<String, Method> handlers = new HashMap<String, Method>();

    // Shift of the Intent argument of startActivity() from API 18 on.
    private final int argOffset;

    /**
     * Handlers are looked up by reflection with the (Object, Method, Object[]) signature. A name
     * that is not found is left out of the map, so its calls reach the target unchanged.
     */
    public IntentInterceptHandler(Object activityManager) {
        super(activityManager);
        // From JELLY_BEAN_MR2 on, the Intent of startActivity sits at args[2]; before that it sits
        // at args[1].
        argOffset = AndroidVersion.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 1 : 0;
        for (String methodName : new String[] { "startActivity", "broadcastIntent" }) {
            try {
                Method method = getClass().getDeclaredMethod(methodName, Object.class, Method.class, Object[].class);
                method.setAccessible(true);
                handlers.put(methodName, method);
            } catch (Exception e) {

            }
        }
    }

    // Drops launcher shortcut broadcasts that are not aimed at com.galtenor.open.KXQP.
    private Object broadcastIntent(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        // A dropped broadcast returns 0 in place of the real call's result, so it is never sent.
        // The proxy argument here is the target, because invoke passes the target in that
        // position.
        Intent intent = (Intent) args[1];
        String action = intent != null ? intent.getAction() : null;
        if (action != null && action.equals("com.android.launcher.action.INSTALL_SHORTCUT")) {
            ComponentName cn = intent.getComponent();
            String cls = cn != null ? cn.getClassName() : null;
            if (cls == null || !cls.equals("com.galtenor.open.KXQP")) {
                return 0;
            }
        }
        return super.invoke(proxy, method, args);
    }

    private Object startActivity(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        Intent intent = (Intent) args[argOffset + 1];
        ComponentName cn = intent.getComponent();
        String cls = cn != null ? cn.getClassName() : null;
        if (cls != null && cls.equals(GameSdk.sGameSdkEntryActivityClassName)) {
            // Intents carrying wx_token and wx_callback go to the original entry activity.
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("wx_token") && extras.containsKey("wx_callback")) {
                // Only the class name changes; the package and extras stay, so the original entry
                // activity receives the same token extras.
                intent.setClassName(cn.getPackageName(), GameSdk.sOrginEntryActivityClassName);
            }
        }
        return super.invoke(proxy, method, args);
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        // Dispatch is by method name only, so every overload named startActivity or
        // broadcastIntent goes through the handler, with the target as receiver.
        Method handler = handlers.get(method.getName());
        return handler != null
                ? handler.invoke(this, target, method, args)
                : super.invoke(target, method, args);
    }
}
