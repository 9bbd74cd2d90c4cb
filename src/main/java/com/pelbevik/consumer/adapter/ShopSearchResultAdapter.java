/*
 * Lists shop-name suggestions as one-line rows, one row for each Shop in the list given to the
 * constructor.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.util.ArrayList;

/**
 * 商铺搜索联想结果(商铺名称)
 */
public class ShopSearchResultAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Shop> list;

	public ShopSearchResultAdapter(Context context, ArrayList<Shop> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Needs a non-null list from the constructor; unlike SearchAdapter, it has no null check
		// here.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_text_item, null);
		}
		TextView tv_item_text = ViewFindUtils.hold(convertView, R.id.tv_item_text);
		// Only shopName is shown. Whatever else a Shop holds has to be read through getItem when a
		// row is clicked.
		tv_item_text.setText(list.get(position).shopName);
		return convertView;
	}
}
