/*
 * Backs a two-tab favourites pager with fragments and tab titles given by the caller. Position n
 * maps to fragments.get(n) and titles[n].
 */
package com.pelbevik.consumer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 我的收藏: 店铺收藏/商品收藏两页
 */
public class CollectionPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;
	private String[] titles;

	public CollectionPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles needs at least as many entries as fragments. A shorter array throws
		// ArrayIndexOutOfBoundsException for the missing tabs.
		return titles[position];
	}
}
