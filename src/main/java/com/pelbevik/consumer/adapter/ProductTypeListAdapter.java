/*
 * Lists a shop's product categories as single text rows, drawing each one selected or plain from
 * that category's own isSelect flag.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.ProductType;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.util.ArrayList;

/**
 * 店铺商品分类列表, isSelect的分类高亮
 */
public class ProductTypeListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ProductType> list;

	public ProductTypeListAdapter(Context context, ArrayList<ProductType> list) {
		this.context = context;
		// The list is kept by reference, so flipping isSelect on its items and then calling
		// notifyDataSetChanged is enough to move the highlight.
		this.list = list;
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
		ProductType productType = list.get(position);
		tv_item_text.setText(productType.typeName);
		// The selected row gets red-toned text and the others grey text.
		tv_item_text.setTextColor(productType.isSelect ? Color.parseColor("#F55865") : Color.parseColor("#5F646E"));
		// Both text colour and background are set on every call, because a recycled row could
		// otherwise keep the colours of the category it showed before.
		convertView.setBackgroundColor(productType.isSelect ? Color.WHITE : Color.parseColor("#F5F5F5"));
		return convertView;
	}
}
