/*
 * Shows plain strings as one-line rows, each string taken from a list supplied later through
 * setData.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.util.ArrayList;

/**
 * 搜索页: 历史关键字 / 商铺名称联想, 每行一段文字
 */
public class SearchAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;

	public SearchAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Only swaps the reference. A visible list changes only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<String> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any data has
		// arrived.
		return list == null ? 0 : list.size();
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
		// Null entries show as empty text.
		tv_item_text.setText(list.get(position));
		return convertView;
	}
}
