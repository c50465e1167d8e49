package com.game.sdk.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.game.sdk.fragment.RegisterFragmentManager;

/**
 * 注册界面的页面：0 手机注册，1 用户名注册，2 一键注册
 */
public class RegisterAdapter extends FragmentPagerAdapter {
	private Activity activity;
	private int count;

	public RegisterAdapter(FragmentManager fm, Activity activity, int count) {
		super(fm);
		this.activity = activity;
		this.count = count;
	}

	@Override
	public Fragment getItem(int position) {
		RegisterFragmentManager fragment = new RegisterFragmentManager(activity);
		fragment.setPosition(position);
		return fragment;
	}

	@Override
	public int getCount() {
		return count;
	}
}
