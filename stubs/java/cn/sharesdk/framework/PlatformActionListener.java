/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener (an outside library no
 * registry serves): the three outcomes of a platform action.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> result);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
