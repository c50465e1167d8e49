/*
 * Sends one event report on its own thread. run reads the "action" extra of the Intent and builds
 * a JSON object of user, channel and network type, plus fields chosen by the action. It posts this
 * to sdkstatistics.php as a Base64, URL-encoded "data" query parameter. Actions 12, 13 and 14 are
 * sent only when GameUtilBuild's notify switch 1, 2 or 3 is on. Any failure is logged and dropped.
 */
package com.galtenor.kxqp.sdk;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Action reporter
 *
 */
final class NotifyActionReporter extends Thread {
	final GameUtilBuild gameUtil;
	final Intent intent;
	
	NotifyActionReporter(GameUtilBuild gameUtil, Intent intent) {
		this.gameUtil = gameUtil;
		this.intent = intent; 
	}
		
	@Override
	public final void run() {
		try {
			int action = intent.getIntExtra("action", 0);
			Log.d("LBCGUB", "notifyAction action:" + action);
			String domain = GameUtilBuild.getSpareDomain(gameUtil.mContext);
            String url;
            
            if (domain != null && domain.length() > 0) {
            	url = "http://sdk." + domain + "/sdkstatistics.php";
            } else {
            	url = gameUtil.getOpenUrl(gameUtil.mContext) + "/sdkstatistics.php";
            }
            
            StringBuilder sb = new StringBuilder(url);
            sb.append("?action="+action);
            
        	JSONObject outerObj = new JSONObject();
        	outerObj.put("uid", gameUtil.getUserId());
        	outerObj.put("chid", gameUtil.getApkMainCh());
        	outerObj.put("nettype", gameUtil.getNetType(gameUtil.mContext));

			if (action == 4) { //md5检验
        		// The MD5 is computed here, on the reporter thread, from the file named by the
        		// "path" extra.
        		String md5 = gameUtil.computeFileMd5(intent.getStringExtra("path"));
				outerObj.put("md5", md5);
				outerObj.put("tp",  intent.getIntExtra("type", 0));
        		outerObj.put("pkg",  intent.getStringExtra("package"));
        	} else if(action==12) {
            	// A switch that is off ends run with nothing sent.
            	if(!gameUtil.getNotifySwitch(1)) {
       				return;
       			}
            	outerObj.put("vercode",  intent.getStringExtra("vercode"));
            	outerObj.put("progress",  intent.getIntExtra("progress", 0));
        	} else if(action == 13) {
            	if(!gameUtil.getNotifySwitch(2)) {
       				return;
       			}
            	outerObj.put("vercode",  intent.getStringExtra("vercode"));
        		outerObj.put("type", intent.getIntExtra("type", 0));
        		outerObj.put("tp", intent.getIntExtra("tp", 0));
        	} else if(action==14) {
            	if(!gameUtil.getNotifySwitch(3)) {
       				return;
       			}
            	outerObj.put("vercode",  intent.getStringExtra("vercode"));
        		// type is read as a long here, unlike the int type of action 13, so the sender
        		// must put a long extra or 0 is reported.
        		outerObj.put("type", intent.getLongExtra("type", 0L));
        		outerObj.put("code", intent.getIntExtra("code", 0));
        		outerObj.put("url", intent.getStringExtra("url"));
        	}
			Log.d("LBCGUB", "json=" + outerObj);
			String dataStr = outerObj.toString();
        	// Base64.DEFAULT inserts line breaks, which URL encoding turns into %0A. Every field
        	// travels in the query string, and the POST body stays empty.
        	String data = URLEncoder.encode( Base64.encodeToString(dataStr.getBytes(), Base64.DEFAULT), "UTF-8");
        	sb.append("&data=" + data);

			String getURL = sb.toString();
			Log.d("LBCGUB", "notifyAction getURL:" + getURL);
			HttpPost post = new HttpPost(sb.toString());
        	DefaultHttpClient httpClient = new DefaultHttpClient();      
            
            HttpResponse response = httpClient.execute(post);
            if(response.getStatusLine().getStatusCode() == 200){

            	// The body is read only to consume the response; its content is not used.
            	EntityUtils.toString(response.getEntity());
            }
            else {
            	Log.d("LBCGUB", " APP action error status:" + response.getStatusLine().getStatusCode());
            }
            httpClient.getConnectionManager().shutdown();

		}
		catch (Exception e) {
			Log.d("LBCGUB", "APP Action Exception:");
			e.printStackTrace();
		}
				
	}

}
