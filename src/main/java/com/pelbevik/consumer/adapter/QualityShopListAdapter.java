/*
 * An adapter with no rows that holds no data and ignores the context it is given.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 品质商铺(列表尚无数据来源)
 */
public class QualityShopListAdapter extends BaseAdapter {
	public QualityShopListAdapter(Context context) {
	}

	@Override
	public int getCount() {
		// With a count of 0 the list never asks for rows, so getItem and getView are never called.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
