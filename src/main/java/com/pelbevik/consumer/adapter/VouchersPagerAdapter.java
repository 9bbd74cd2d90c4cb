/*
 * Backs the vouchers pager with a list of fragments, one page per position. No page titles are
 * given.
 */
package com.pelbevik.consumer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 我的优惠券: 未使用/已使用/已过期
 */
public class VouchersPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public VouchersPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// The page count is the size of the given list, so that list sets how many tabs the pager
		// shows.
		return fragments.size();
	}
}
