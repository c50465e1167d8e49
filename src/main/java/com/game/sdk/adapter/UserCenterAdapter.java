package com.game.sdk.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.game.sdk.fragment.UserCenterFragmentManager;

/**
 * 用户中心的页面：0 用户中心，1 充值记录，2 消费记录，3 修改密码，4 密保绑定
 */
public class UserCenterAdapter extends FragmentPagerAdapter {
	private Activity activity;
	private int count;

	public UserCenterAdapter(FragmentManager fm, Activity activity, int count) {
		super(fm);
		this.activity = activity;
		this.count = count;
	}

	@Override
	public Fragment getItem(int position) {
		UserCenterFragmentManager fragment = new UserCenterFragmentManager(activity);
		fragment.setPosition(position);
		return fragment;
	}

	@Override
	public int getCount() {
		return count;
	}
}
