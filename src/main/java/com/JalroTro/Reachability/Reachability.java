package com.JalroTro.Reachability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Reachability extends BroadcastReceiver {
	public static String HostName = "www.baidu.com";
	public static boolean IsReachable = false;
	public static int ConnectType = -1;
	@Override
	public void onReceive(Context context, Intent intent) {
		DoCheckConnected(context, HostName);
	}
	
    private void DoCheckConnected(Context context, String host)
    {
    	// Resetting first means any failed step leaves IsReachable false and ConnectType -1.
    	Clear();
    	// Network type is recorded even when the ping later fails.
    	if(isConnected(context) && PingHost(host))
    		IsReachable = true;
    }
    
    private boolean PingHost(String host)
    {
    	boolean result = false;
    	try {
    		// One echo request, waiting at most a second (-W takes seconds); exit status 0 means a
    		// reply came back. Any exception counts as unreachable.
    		Process p = Runtime.getRuntime().exec("ping -c 1 -W 1 " + host);
    		int status = p.waitFor();
    		if(status == 0)
    			result = true;
		} catch (Exception e) {
			e.printStackTrace();
    	}
    	return result;
    }
    
    private boolean isConnected(Context context){
    	boolean result = false;
    	ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo net = cm.getActiveNetworkInfo();
    	if(net != null && net.isConnected())
    	{
    		ConnectType = net.getType();
    		result = true;
    	}
    	return result;
    }
    
    public void Clear(){
    	IsReachable = false;
    	ConnectType = -1;
    }
}
