/*
 * Shows the left-hand category menu on a shop page. One index, selectedPosition, decides which row
 * is drawn highlighted, not any flag on the items.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.ProductMenuItem;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.util.ArrayList;

/**
 * 店铺详情左侧菜单分类, 选中项高亮(默认第一项)
 */
public class ShopDetailMenuListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ProductMenuItem> list;
	/**
	 * Starts at 0, so the first category is highlighted until setSelectedOnes is called.
	 */
	private int selectedPosition = 0;

	public ShopDetailMenuListAdapter(Context context, ArrayList<ProductMenuItem> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only stores the index. Call notifyDataSetChanged to redraw. An index outside the list
	 * highlights no row.
	 */
	public void setSelectedOnes(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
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
		tv_item_text.setText(list.get(position).getTypeName());
		// For example, with selectedPosition 2 only the third row is white with red-toned text;
		// every other row is grey.
		boolean isSelected = position == selectedPosition;
		tv_item_text.setTextColor(isSelected ? Color.parseColor("#F55865") : Color.parseColor("#5F646E"));
		// Both colours are set on every call so that a recycled row never keeps a stale highlight.
		convertView.setBackgroundColor(isSelected ? Color.WHITE : Color.parseColor("#F5F5F5"));
		return convertView;
	}
}
