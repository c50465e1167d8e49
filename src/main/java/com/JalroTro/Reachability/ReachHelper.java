package com.JalroTro.Reachability;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.unity3d.player.UnityPlayer;

public class ReachHelper{
	public static void Init(String hostName)
	{
		Reachability.HostName = hostName;
	}
	
	/**
	 * The receiver updates the static fields later, so reads right after this call may still see
	 * the previous check's values.
	 */
	public static void Broadcast(){
		Intent intent = new Intent("com.JalroTro.Reachability.START"); 
		UnityPlayer.currentActivity.sendBroadcast(intent);
	}
	
	public static int IsInternetReachable(){
		return Reachability.IsReachable ?  1 : 0;
	}
	
	public static int IsMobile()
	{
		// ConnectType is -1 when no network was found, which matches no type here and yields 0.
		return (Reachability.ConnectType == ConnectivityManager.TYPE_MOBILE || 
				Reachability.ConnectType == ConnectivityManager.TYPE_MOBILE_SUPL ||
				Reachability.ConnectType == ConnectivityManager.TYPE_MOBILE_DUN ||
				Reachability.ConnectType == ConnectivityManager.TYPE_MOBILE_HIPRI || 
				Reachability.ConnectType == ConnectivityManager.TYPE_MOBILE_MMS) ? 1 : 0;
	}
	
	public static int IsWiFi(){
		return  (Reachability.ConnectType == ConnectivityManager.TYPE_WIFI || 
				Reachability.ConnectType == ConnectivityManager.TYPE_WIMAX) ? 1 : 0;
	}
}
