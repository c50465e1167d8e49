package com.game.sdk.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.game.sdk.domain.GiftInfo;
import com.game.sdk.domain.LogList;
import com.game.sdk.fragment.GiftFragment;

import java.util.List;

/**
 * 礼包中心的页面：0 礼包，1 存号箱
 */
public class GiftPagerAdapter extends FragmentPagerAdapter {
	private Activity activity;
	private List<GiftInfo> giftInfos;
	private List<LogList> logLists;

	public GiftPagerAdapter(FragmentManager fm, Activity activity,
			List<GiftInfo> giftInfos, List<LogList> logLists) {
		super(fm);
		this.activity = activity;
		this.giftInfos = giftInfos;
		this.logLists = logLists;
	}

	@Override
	public Fragment getItem(int position) {
		GiftFragment fragment = new GiftFragment(activity);
		fragment.setPosition(position);
		fragment.setGiftInfos(giftInfos);
		fragment.setLogLists(logLists);
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
