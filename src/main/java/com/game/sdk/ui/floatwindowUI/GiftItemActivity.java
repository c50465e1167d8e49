/*
 * Shows the detail of one gift, whose id arrives as the "giftInfoId" intent extra, and lets the
 * user claim it and copy its activation code. A detail request (getDataAsyTask) fills the views
 * through the SUCCESS message. A claim request (GetAsyTask), started from the get button, reports
 * back through GETSUCCESS and swaps the get button for copy. In both tasks, code 1 goes to
 * mHandler, while any other code or a null result dismisses the dialog and shows a toast. Closing
 * or going back returns to GiftActivity.
 */
package com.game.sdk.ui.floatwindowUI;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.GiftInfo;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.Tip;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//悬浮窗礼包中心giftItem
public class GiftItemActivity extends Activity implements View.OnClickListener {
	private static final String TAG="-----GiftItemActivity-----";
	private final int SUCCESS=101;
	/**
	 * Kept distinct from SUCCESS so mHandler can tell a claim reply from a detail reply.
	 */
	private final int GETSUCCESS=103;//领取礼包后返回
	/**
	 * Starts as an empty GiftInfo and is replaced by the server's giftInfo on SUCCESS. onClick
	 * reads remainGif and activationCode from it.
	 */
	private GiftInfo info;
	/**
	 * Read from the intent in initData and reused by GetAsyTask for the claim request.
	 */
	private String giftInfoId;
	private Activity instance;
	private RelativeLayout title_cancel;
	private TextView content;
	private TextView method;
	private TextView num;
	private TextView start_date;
	private TextView end_date;
	private TextView get;
	private TextView copy;
	private TextView game_name;
	private TextView code;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(MResource.getIdByName(this, "layout",
				"yxf_activity_gift_item"));
		instance=this;
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);
		initView();
		initData();
		initOnClick();
	}
	
	private void initOnClick() {
		title_cancel.setOnClickListener(this);
		get.setOnClickListener(this);
		copy.setOnClickListener(this);
	}

	private void initData() {
		info=new GiftInfo();
		giftInfoId=getIntent().getStringExtra("giftInfoId");
		DialogUtil.showDialog(instance,"正在查询...");
		new getDataAsyTask(giftInfoId).execute(new Void[0]);
		
		// The game name comes from the logged-in user info. The other fields stay blank until the
		// detail reply fills them.
		game_name.setText(YXFAppService.userinfo.gameName);
		num.setText("");
		start_date.setText("");
		end_date.setText("");
		code.setText("");
	}

	private void initView() {
		title_cancel=(RelativeLayout)findViewById(MResource.getIdByName(instance, "id", "title_cancel"));
		content=(TextView) findViewById(MResource.getIdByName(instance, "id", "content"));
		method=(TextView) findViewById(MResource.getIdByName(instance, "id", "shiyong"));
		num=(TextView) findViewById(MResource.getIdByName(instance, "id", "num"));
		start_date=(TextView) findViewById(MResource.getIdByName(instance, "id", "start_date"));
		end_date=(TextView)findViewById(MResource.getIdByName(instance, "id", "end_date"));
		get=(TextView) findViewById(MResource.getIdByName(instance, "id", "get"));
		copy=(TextView) findViewById(MResource.getIdByName(instance, "id", "copy"));
		game_name=(TextView) findViewById(MResource.getIdByName(instance, "id", "game_name"));
		code =(TextView) findViewById(MResource.getIdByName(instance, "id", "code"));
	}

	/**
	 * Handler异步传递获取结果
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SUCCESS:
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ResultCode result=(ResultCode) msg.obj;
				info=result.giftInfo;
				num.setText(info.remainGif);
				SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd");
				// Server times are seconds since the epoch, so they are multiplied by 1000 for
				// Date. For example, "86400" becomes 86400000 ms and is formatted as yyyy-MM-dd in
				// the default time zone.
				long startMillis = Long.parseLong(info.starttime)*1000;
				SimpleDateFormat endFormat = new SimpleDateFormat("yyyy-MM-dd");
				long endMillis = Long.parseLong(info.endtime)*1000;
				start_date.setText(startFormat.format(new Date(startMillis)));
				end_date.setText(endFormat.format(new Date(endMillis)));
				// With showCode "1", the code is already assigned, so get is hidden and copy is
				// shown with the code. With "0", it is the reverse. Any other value leaves the
				// layout's visibility as it is.
				if(result.giftInfo.showCode.equals("1")){
					get.setVisibility(View.INVISIBLE);
					copy.setVisibility(View.VISIBLE);
					code.setText(info.activationCode);
				}else if(result.giftInfo.showCode.equals("0")){
					get.setVisibility(View.VISIBLE);
					copy.setVisibility(View.INVISIBLE);
				}
				// A zero remaining count greys out the get button. onClick separately refuses the
				// claim with a toast.
				if(info.remainGif.equals("0")){
					get.setBackgroundResource(MResource.getIdByName(instance, "drawable", "sdk_login_in_gray"));
				}
				// Two ideographic spaces (U+3000) indent the first line of the description.
				content.setText("\u3000\u3000"+info.content);
				method.setText(info.method);
				break;
			case GETSUCCESS://领取礼包后返回的数据
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ResultCode claimResult=(ResultCode) msg.obj;
				get.setVisibility(View.INVISIBLE);
				copy.setVisibility(View.VISIBLE);
				code.setText(claimResult.giftInfo.activationCode);
				// The claimed code is also stored in info, so the copy button copies it.
				info.activationCode=claimResult.giftInfo.activationCode;
				// Codes longer than 11 characters scroll as a marquee, which only runs while the
				// view can take focus.
				if(claimResult.giftInfo.activationCode.length()>11){
					code.setHorizontallyScrolling(true); 
					code.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					code.setFocusable(true);
					code.setFocusableInTouchMode(true);
				}
				// The server message is toasted even on success, falling back to the generic text
				// when it is empty.
				if(claimResult.msg==null||"".equals(claimResult.msg)){
					claimResult.msg=Tip.NET_WORSE;
				}
				Toast.makeText(instance, claimResult.msg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	public void onClick(View v) {
		if(v.getId()==MResource.getIdByName(instance, "id", "title_cancel")){
			Intent intent=new Intent(instance, GiftActivity.class);
			startActivity(intent);
			finish();
		}else if(v.getId()==MResource.getIdByName(instance, "id", "get")){//领取
			// A claim starts only when a network is connected and remainGif is not "0". Otherwise
			// a toast explains why and no request is sent.
			if(!NetworkImpl.isNetWorkConneted(instance)){
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			}else if(info.remainGif.equals("0")){
				Toast.makeText(instance, "剩余数量为零", Toast.LENGTH_SHORT).show();
			}else{
				DialogUtil.showDialog(instance,"领取中...");
				new GetAsyTask().execute(new Void[0]);
			}
		}else if(v.getId()==MResource.getIdByName(instance, "id", "copy")){//复制
			// Below Honeycomb (API 11) the text-only ClipboardManager is used. Newer versions set
			// a plain-text ClipData with a null label. The code is trimmed in both cases.
			if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboardManager = (ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardManager.setText(info.activationCode.toString().trim());
			} else {
				android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardManager.setPrimaryClip(ClipData.newPlainText(null,info.activationCode.toString().trim()));
			}
			Toast.makeText(instance, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	* 描述：系统返回
	* @return void
	 */
	@Override
	public void onBackPressed() {
		// Back returns to the gift list instead of only closing this screen.
		super.onBackPressed();
		Intent intent=new Intent(instance, GiftActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 异步任务联网获取礼包item详情
	 */
	private class getDataAsyTask extends AsyncTask<Void, Void, ResultCode>{
		String giftInfoId;
		
		public getDataAsyTask(String giftInfoId){
			this.giftInfoId=giftInfoId;
		}
		
		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode code=null;
			try {
				JSONObject object= new JSONObject();
				object.put("username", YXFAppService.userinfo.username);
				object.put("gameid", YXFAppService.gameid);
				object.put("appid", YXFAppService.appid);
				object.put("giftInfoId", giftInfoId);
				JSONObject jsonObject =new JSONObject();
				jsonObject.put("userGifDetail", object);
				LogUtils.i(TAG+"礼包中心-----jsonObject = "+jsonObject);
				code=GetDataImpl.getInstance(instance).GiftContent(jsonObject.toString());
				if(code!=null){
					LogUtils.i(TAG+"礼包中心-----code = "+code.code);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return code;
		}
		@Override
		protected void onPostExecute(ResultCode result) {
			// A result counts only when present and either DialogUtil.timedOut is false or code is 1.
			// Otherwise the dialog is dismissed and the generic network toast is shown.
			if(result!=null&&(DialogUtil.timedOut==false||result.code==1)){
				super.onPostExecute(result);
				if(result.code==1){
					Message msg=new Message();
					msg.what=SUCCESS;
					msg.obj=result;
					mHandler.sendMessage(msg);
				}else{
					try {
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(result.msg==null||"".equals(result.msg)){
						result.msg=Tip.NET_WORSE;
					}
					Toast.makeText(instance, result.msg, Toast.LENGTH_SHORT).show();
				}
			}else{
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Builds the same request shape under "userPickUpGif" with the activity's giftInfoId and sends
	 * it through GetDataImpl.GiftPickUp. On code 1 it posts GETSUCCESS instead of SUCCESS.
	 */
	private class GetAsyTask extends AsyncTask<Void, Void, ResultCode>{
		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode code=null;
			try {
				JSONObject object= new JSONObject();
				object.put("username", YXFAppService.userinfo.username);
				object.put("gameid", YXFAppService.gameid);
				object.put("appid", YXFAppService.appid);
				object.put("giftInfoId", giftInfoId);
				JSONObject jsonObject =new JSONObject();
				jsonObject.put("userPickUpGif", object);
				LogUtils.i(TAG+"礼包中心-----jsonObject = "+jsonObject);
				code=GetDataImpl.getInstance(instance).GiftPickUp(jsonObject.toString());
				if(code!=null){
					LogUtils.i(TAG+"礼包中心-----code = "+code.code);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return code;
		}
		@Override
		protected void onPostExecute(ResultCode result) {
			// Uses the same gate as the detail task: a null result, or a non-1 code while
			// DialogUtil.timedOut is true, falls to the generic network toast.
			if(result!=null&&(DialogUtil.timedOut==false||result.code==1)){
				super.onPostExecute(result);
				if(result.code==1){
					Message msg=new Message();
					msg.what=GETSUCCESS;
					msg.obj=result;
					mHandler.sendMessage(msg);
				}else{
					try {
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(result.msg==null||"".equals(result.msg)){
						result.msg=Tip.NET_WORSE;
					}
					Toast.makeText(instance, result.msg, Toast.LENGTH_SHORT).show();
				}
			}else{
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
