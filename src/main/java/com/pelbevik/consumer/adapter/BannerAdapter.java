/*
 * Pages a home-screen banner through a fixed list of prepared ImageViews. Each view is its own
 * page key: instantiateItem adds it to the pager and returns it, isViewFromObject compares by
 * identity, and destroyItem removes it again.
 */
package com.pelbevik.consumer.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 首页轮播图, 每页是一个准备好的ImageView
 */
public class BannerAdapter extends PagerAdapter {
	private ArrayList<ImageView> views;

	public BannerAdapter(ArrayList<ImageView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = views.get(position);
		// 同一批ImageView会被新建的适配器复用, 先从原来的父布局移除
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Raises an index error for any position at or beyond views.size().
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
