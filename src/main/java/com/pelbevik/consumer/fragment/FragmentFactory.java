/*
 * Maps radio-button ids to fragment instances and returns the same instance for an id on later
 * calls. The four main-tab fragments are built in the constructor, while the three order-status
 * fragments are built on first request. An unknown id falls back to the home fragment in
 * getMainFlagment and to the handle fragment in getMainFlagment2.
 */
package com.pelbevik.consumer.fragment;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.pelbevik.consumer.R;

public class FragmentFactory {

	private Fragment homeFragment = null;
	private Fragment shoppingCarFragment = null;
	private Fragment myListFragment = null;
	private Fragment searchFragment = null;
	private Fragment handleFragment = null;
	private Fragment canceledFragment = null;
	private Fragment finishedFragment = null;
	/**
	 * Main-tab fragments are created eagerly, once per factory.
	 */
	public FragmentFactory() {
		shoppingCarFragment = new ShoppingCarFragment();
		searchFragment = new SearchFragment();
		homeFragment = new HomeFragment();
		myListFragment = new PersonalInfoFragment();
	}

	/***
	 * 展示不同功能的Fragment
	 */
	public Fragment getMainFlagment(int key) {
		// Any id not listed returns homeFragment.
		switch (key) {
		case R.id.rb_home:
			return homeFragment;
		case R.id.rb_search:
			return searchFragment;
		case R.id.rb_car:
			return shoppingCarFragment;
		case R.id.rb_mine:
			return myListFragment;
		default:
			return homeFragment;
		}
	}
	
	/***
	 * 展示不同的fragment
	 * 
	 * @param type
	 *            ，根据不同的type，展示不同类型的界面
	 */
	public Fragment getMainFlagment2(int type) {
		// Each order fragment is created only on its first request and then reused, so its fields
		// persist between tab switches.
		switch (type) {
		case R.id.rb_handle:
			if (handleFragment == null) {
				handleFragment = new HandleFragment();
			}
			return handleFragment;
		case R.id.rb_finish:
			if (finishedFragment == null) {
				Log.i("finishedFragment", "null");
				finishedFragment = new FinishedFragment();
			}
			return finishedFragment;
		case R.id.rb_canel:
			if (canceledFragment == null) {
				Log.i("canceledFragment", "null");
				canceledFragment = new CanceledFragment();
			}
			return canceledFragment;
		}
		// 默认返回handleFragment
		if (handleFragment == null) {
			// Unmatched ids share the instance returned for R.id.rb_handle.
			handleFragment = new HandleFragment();
		}
		return handleFragment;
	}
}
