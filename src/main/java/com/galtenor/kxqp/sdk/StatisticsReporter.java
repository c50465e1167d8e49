/*
 * Reports one statistic with action=11 on its own thread, carrying the user id, channel, app
 * version code and the given action type as tp.
 */
package com.galtenor.kxqp.sdk;

import android.util.Base64;
import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Statistics reporter
 *
 */
final class StatisticsReporter extends Thread {
	final GameUtilBuild gameUtil;
	final int actionType;
	
	StatisticsReporter(GameUtilBuild gameUtil, int action) {
		this.gameUtil = gameUtil;
		this.actionType = action; 
	}
		
	@Override
	public final void run() {
		try {
			// Uses the same endpoint choice as the notify reporter: a set spare domain wins over
			// the open URL.
			String domain = GameUtilBuild.getIntance().getSpareDomain(gameUtil.mContext);
            String url;
            
            if (domain != null && domain.length() > 0) {
            	url = "http://sdk." + domain + "/sdkstatistics.php";
            } else {
            	url = gameUtil.getOpenUrl(gameUtil.mContext) + "/sdkstatistics.php";
            }
            
            StringBuilder sb = new StringBuilder(url);
            sb.append("?action=11");
            
        	JSONObject outerObj = new JSONObject();
        	String userId = gameUtil.getUserId();
        	// uid is left out of the JSON when no user id is known.
        	if(null != userId){
        		outerObj.put("uid", userId);
        	}
        	outerObj.put("chid", gameUtil.getApkMainCh());
        	outerObj.put("vercode", GameUtilBuild.getVersionCode(gameUtil.mContext));
        	outerObj.put("tp",  actionType);
        	String dataStr = outerObj.toString();
        	// The JSON is Base64-encoded with line breaks, then URL-encoded and sent as the data
        	// query parameter of a POST with no body.
        	String data = URLEncoder.encode( Base64.encodeToString(dataStr.getBytes(), Base64.DEFAULT), "UTF-8");
        	sb.append("&data=" + data);
        	
        	HttpPost post = new HttpPost(sb.toString());                   
            DefaultHttpClient httpClient = new DefaultHttpClient();      
            
            HttpResponse response = httpClient.execute(post);
            if(response.getStatusLine().getStatusCode() == 200){
            	// On 200 the body is read and discarded; other statuses are ignored without
            	// logging.
            	EntityUtils.toString(response.getEntity());
            }
            // Shutdown is skipped when execute throws, because the catch only prints the trace.
            httpClient.getConnectionManager().shutdown();

            Log.d("LBCGUB", "The Type is " + actionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
				
	}

}
