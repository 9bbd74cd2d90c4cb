/*
 * Lists filter options such as distance, category or sort order as one-line text rows, using the
 * strings given to the constructor.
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
 * 分类页筛选弹框的选项(距离/分类/排序)
 */
public class TypeSelectionsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;

	public TypeSelectionsAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null. Because it is held by reference, changing it and calling
		// notifyDataSetChanged updates the choices.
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
		// Reuses the shared single-text row layout, so an option looks the same as rows in the
		// other text-only lists.
		tv_item_text.setText(list.get(position));
		return convertView;
	}
}
