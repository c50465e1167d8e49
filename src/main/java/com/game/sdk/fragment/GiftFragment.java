/*
 * Shows one of two lists, gifts or log entries, beneath the current game's name. The choice is
 * made by a mode value set before the view is built. Callers set the mode and the matching list,
 * and onCreateView then fills the count label and attaches the adapter for that list. Retaining
 * the instance keeps the lists when the screen is rebuilt.
 */
package com.game.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.YXFAppService;
import com.game.sdk.adapter.GIftListAdapter;
import com.game.sdk.adapter.LogListAdapter;
import com.game.sdk.domain.GiftInfo;
import com.game.sdk.domain.LogList;
import com.game.sdk.util.MResource;

import java.util.List;

@SuppressLint("ValidFragment")
public class GiftFragment extends Fragment {
	private static final String TAG = "-----GiftFragment-----";
	private Activity activity;
	@SuppressWarnings("unused")
	private View  view;
	private TextView name,num;
	private  ListView listView;
	public List<GiftInfo> giftInfos;
	public List<LogList> logLists;
	/**
	 * Any value other than 0 or 1 leaves the count label unset and the list without an adapter.
	 */
	private int position;//0表礼包，1表日志
	public GiftFragment() {
	}
	public GiftFragment(Activity activity) {
		this.activity=activity;
		setRetainInstance(true);// 重建界面时保留礼包和日志数据
	}
	/**
	 * 0表礼包，1表日志
	 * @param position 0:礼包，1：日志
	 */
	public void setPosition(int position){
		this.position=position;
	}
	
	/**
	 * 设置礼包信息
	 * @param giftInfos
	 */
	public void setGiftInfos(List<GiftInfo> giftInfos){
		this.giftInfos=giftInfos;
	}
	
	/**
	 * 设置日志信息
	 * @param logLists
	 */
	public void setLogLists(List<LogList> logLists){
		this.logLists=logLists;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reassigned here because the no-argument constructor leaves activity unset.
		activity=getActivity();
		view = inflater.inflate(MResource.getIdByName(activity, "layout", "yxf_fragment_gift"), null);
		// 取得控件
		name=(TextView) view.findViewById(MResource.getIdByName(activity, "id", "game_name"));
		num=(TextView) view.findViewById(MResource.getIdByName(activity, "id", "num"));
		listView=(ListView) view.findViewById(MResource.getIdByName(activity, "id", "gift_list"));
		
		name.setText(YXFAppService.userinfo.gameName);
		if(position==0){
			// Shows the size as text, so three gifts show "3". The gift list must be set before
			// the view is created.
			num.setText(giftInfos.size()+"");
			GIftListAdapter adapter=new GIftListAdapter(activity, giftInfos);
			listView.setAdapter(adapter);
		}else if(position==1){
			// In log mode, logLists must likewise be set beforehand.
			num.setText(logLists.size()+"");
			LogListAdapter logListAdapter=new LogListAdapter(activity, logLists);
			listView.setAdapter(logListAdapter);
		}
		return view;

	}

}
