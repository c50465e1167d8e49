package com.galtenor.open;

/**
 * Build-time settings of the update and statistics layer, read by
 * com.galtenor.kxqp.sdk.GlobalSettingsReader through reflection (field names are the keys).
 */
public final class GlobalSettings {
	public static int apkMainCh = 1001;
	public static int apkSubCh = 1;
	public static int clientChId = 3001;
	public static int platformType = 1;
	public static int otaVersion = 100;
	public static int expVersion = 0;
	public static boolean lebianEnabled = true;
	public static boolean notifySwitch1 = true;
	public static boolean notifySwitch2 = true;
	public static boolean notifySwitch3 = true;
}
