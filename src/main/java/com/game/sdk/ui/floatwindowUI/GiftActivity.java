/*
 * Shows a two-tab gift screen inside the floating window. One background request fetches both a
 * gift list and a saved-code list, and mHandler builds a GiftPagerAdapter from them once the
 * result code is 1. The tab headers (libao and cunhao) are restyled together by four change*
 * methods that take tab number 1 or 2. Tab clicks, page swipes and initial setup all call them, so
 * tab n always matches pager page n-1. Leaving through the cancel button or back starts
 * FloatActivity and finishes this activity.
 */
package com.game.sdk.ui.floatwindowUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.adapter.GiftPagerAdapter;
import com.game.sdk.domain.GiftInfo;
import com.game.sdk.domain.LogList;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.Tip;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//悬浮窗礼包中心gift
public class GiftActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG="-----GiftActivity-----";
	/**
	 * Message code that onPostExecute posts to mHandler when the gift request returns code 1.
	 */
	private final int SUCCESS=101;
	private Activity instance;
	/**
	 * Start as empty lists in initData and are replaced by the lists carried in the ResultCode
	 * once the request succeeds.
	 */
	public List<GiftInfo> giftInfos;
	public List<LogList> logLists;
	/**
	 * Layout params for the selected tab background (light, full row height) and the unselected
	 * one (dark, 30dp tall). Both have width 0 and weight 1, so the two tabs split the row
	 * equally; they are built in initData and swapped by changeSize.
	 */
	private static android.widget.LinearLayout.LayoutParams light;
	private static android.widget.LinearLayout.LayoutParams dark;
	private RelativeLayout title_cancel;
	
	private TextView libao;
	private TextView cunhao;
	private ImageView libao_bg;
	private ImageView cunhao_bg;
	private ViewPager pager;
	private GiftPagerAdapter adapter;
	
	/**
	* 描述：界面创建，数据一次获取，传递给下面两个Fragment
	* @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Orientation is pinned to the SDK's configured mode before the layout is inflated.
		if(YXFSDKManager.getInstance(this).isLandscape()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Layout and view ids are resolved by resource name through MResource rather than through
		// R constants.
		setContentView(MResource.getIdByName(this, "layout", "yxf_activity_gift"));
		instance=this;
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);
		// initView must run first, because initData and initOnClick dereference the views it looks
		// up.
		initView();
		initData();
		initOnClick();
	}
	
	/**
	* 描述：控件监听初始化
	* @return void
	 */
	private void initOnClick() {
		title_cancel.setOnClickListener(this);
		libao.setOnClickListener(this);
		cunhao.setOnClickListener(this);
	}

	/**
	* 描述：数据初始化、异步处理
	* @return void
	 */
	private void initData() {
		giftInfos=new ArrayList<GiftInfo>();
		logLists=new ArrayList<LogList>();
		// The progress dialog stays up until onPostExecute or the SUCCESS message dismisses it.
		DialogUtil.showDialog(instance, "正在查询...");
		// The request runs off the UI thread, and pager has no adapter until the SUCCESS message
		// arrives.
		new getDataAsyTask().execute(new Void[0]);
		// A swipe to page position p is styled as tab p+1, so page 0 maps to tab 1 and page 1 to
		// tab 2.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int position) {
				adapter.getItemPosition(position);
				changeSize(position+1);
				changeBg(position+1);
				changeTextColor(position+1);
				changeTextSize(position+1);
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Both params must exist before changeSize(1) below applies them.
		light=new android.widget.LinearLayout.LayoutParams(DimensionUtil.dip2px(instance, 0),LinearLayout.LayoutParams.MATCH_PARENT ,1.0f);
		dark=new android.widget.LinearLayout.LayoutParams(DimensionUtil.dip2px(instance, 0), DimensionUtil.dip2px(instance, 30),1.0f);
		
		// Opens with tab 1 styled as selected and page 0 shown.
		changeSize(1);
		changeBg(1);
		changeTextColor(1);
		changeTextSize(1);
		pager.setCurrentItem(0);
	}

	/**
	* 描述：控件初始化
	* @return void
	 */
	private void initView() {
		title_cancel=(RelativeLayout)findViewById(MResource.getIdByName(instance, "id", "title_cancel"));
		libao=(TextView) findViewById(MResource.getIdByName(instance, "id", "libao"));
		cunhao=(TextView) findViewById(MResource.getIdByName(instance, "id", "cunhao"));
		libao_bg=(ImageView)findViewById(MResource.getIdByName(instance, "id", "libao_bg"));
		cunhao_bg=(ImageView)findViewById(MResource.getIdByName(instance, "id", "cunhao_bg"));
	    pager = (ViewPager)findViewById(MResource.getIdByName(instance, "id", "viewPager"));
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
				ResultCode code=(ResultCode) msg.obj;
				giftInfos=code.giftInfos;
				logLists=code.logLists;
				// The adapter is created only here, so the fragments receive the fetched lists.
				adapter=new GiftPagerAdapter(getSupportFragmentManager(), instance,giftInfos,logLists);
				pager.setAdapter(adapter);
				break;
			}
		}
	};

	/**
	 * The clicked view is identified by comparing its id with ids looked up by name.
	 */
	public void onClick(View v) {
		// 点击跳出
		if(v.getId()==MResource.getIdByName(instance, "id", "title_cancel")){
			Intent intent=new Intent(instance,FloatActivity.class);
			startActivity(intent);
			finish();
		}else if(v.getId()==MResource.getIdByName(instance, "id", "libao")){
			changeSize(1);
			changeBg(1);
			changeTextColor(1);
			changeTextSize(1);
			pager.setCurrentItem(0);
		}else if(v.getId()==MResource.getIdByName(instance, "id", "cunhao")){
			changeSize(2);
			changeBg(2);
			changeTextColor(2);
			changeTextSize(2);
			pager.setCurrentItem(1);
		}
	}
	
	/**
	* 描述：文字大小变化
	* @param i
	* @return void
	 */
	private void changeTextSize(int i) {
		int big,small;
		if(YXFSDKManager.getInstance(instance).isLandscape()){
			big=16;
			small=14;
		}else{
			big=14;
			small=12;
		}
		switch(i){
		case 1:
			libao.setTextSize(big);
			cunhao.setTextSize(small);
			libao.setPadding(0, DimensionUtil.dip2px(instance, 0), 0, 0);
			cunhao.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			break;
		case 2:
			libao.setTextSize(small);
			cunhao.setTextSize(big);
			libao.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			cunhao.setPadding(0, DimensionUtil.dip2px(instance, 0), 0, 0);
			break;
		}
	}
	
	/**
	* 描述：文字颜色变换
	* @param i
	* @return void
	 */
	private void changeTextColor(int i) {
		switch(i){
		case 1:
			libao.setTextColor(Color.parseColor("#FFFFFF"));
			cunhao.setTextColor(Color.parseColor("#888888"));
			break;
		case 2:
			libao.setTextColor(Color.parseColor("#888888"));
			cunhao.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		}
	}
	
	/**
	* 描述：背景改变
	* @param i
	* @return void
	 */
	private void changeBg(int i) {
		switch(i){
		case 1:
			libao_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "left_light"));
			cunhao_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "right_dark"));
			break;
		case 2:
			libao_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "left_dark"));
			cunhao_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "right_light"));
			break;
		}
	}
	
	/**
	* 描述：控制两个textview的动态大小
	* @param i
	* @return void
	 */
	private void changeSize(int i) {
		switch(i){
		case 1:
			libao_bg.setLayoutParams(light);
			cunhao_bg.setLayoutParams(dark);
			break;
		case 2:
			libao_bg.setLayoutParams(dark);
			cunhao_bg.setLayoutParams(light);
			break;
		}
	}
	
	/**
	* 描述：系统返回
	* @return void
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent=new Intent(instance, FloatActivity.class);
		instance.startActivity(intent);
		instance.finish();
	}
	
	/**
	 * 联网异步任务获取礼包中心所需数据
	 *
	 */
	private class getDataAsyTask extends AsyncTask<Void, Void, ResultCode>{
		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode code=null;
			try {
				JSONObject object= new JSONObject();
				object.put("username", YXFAppService.userinfo.username);
				object.put("gameid", YXFAppService.gameid);
				object.put("appid", YXFAppService.appid);
				JSONObject jsonObject =new JSONObject();
				jsonObject.put("userGif", object);
				LogUtils.i(TAG+"礼包中心-----jsonObject = "+jsonObject);
				code=GetDataImpl.getInstance(instance).Gift(jsonObject.toString());
				if(code!=null){
					LogUtils.i(TAG+"礼包中心-----code = "+code.code);
					LogUtils.i(TAG+"礼包中心-----giftInfos = "+code.giftInfos.size());//礼包列表
					LogUtils.i(TAG+"礼包中心-----logLists = "+code.logLists.size());//存号列表
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return code;
		}
		@Override
		protected void onPostExecute(ResultCode result) {
			// A result is handled only when present and either DialogUtil.timedOut is false or the
			// call succeeded (code 1). A null result, or a failed one while the flag is true,
			// falls through to the generic network toast.
			if(result!=null&&(DialogUtil.timedOut==false||result.code==1)){
				super.onPostExecute(result);
				// Code 1 means success, and the result is handed to mHandler rather than applied
				// here.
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
					// A missing or empty server message is replaced by the generic Tip.NET_WORSE
					// text before it is shown.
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
