/*
 * Lists saved addresses, one line for the address and one for receiver and phone. Null name or
 * phone parts show as empty text.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.TerminalUserAddressEntity;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.util.ArrayList;

/**
 * 我的常用地址: 地址一行, 收货人和电话一行
 */
public class MyLocationAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TerminalUserAddressEntity> list;

	public MyLocationAdapter(Context context, ArrayList<TerminalUserAddressEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows. getItem and getView still need a non-null list.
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
			convertView = View.inflate(context, R.layout.addr_list_item, null);
		}
		TextView tv_addr = ViewFindUtils.hold(convertView, R.id.tv_addr);
		TextView tv_info = ViewFindUtils.hold(convertView, R.id.tv_info);
		TerminalUserAddressEntity address = list.get(position);
		// The detail part is appended with no separator: "X" and "Y" give "XY"; a null detail
		// shows just "X".
		tv_addr.setText(address.getPreAddr() + (address.getDetailAddr() == null ? "" : address.getDetailAddr()));
		// Two spaces separate name and phone. Name "A" with a null phone gives "A  ", and both
		// null gives just the two spaces.
		tv_info.setText((address.getReceiverName() == null ? "" : address.getReceiverName()) + "  "
				+ (address.getReceiverMobile() == null ? "" : address.getReceiverMobile()));
		return convertView;
	}
}
