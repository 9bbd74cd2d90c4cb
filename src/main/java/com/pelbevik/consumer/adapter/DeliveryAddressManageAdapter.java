/*
 * Lists delivery addresses, each row showing receiver, phone and combined address, with a delete
 * button. A click on delete passes the row position to the hosting DeliveryAddressManageActivity,
 * which shows the confirmation.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.DeliveryAddressManageActivity;
import com.pelbevik.consumer.entity.TerminalUserAddressEntity;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.util.ArrayList;

/**
 * 收货地址管理列表: 前景为收货人和地址, 左滑露出的后景为删除
 */
public class DeliveryAddressManageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TerminalUserAddressEntity> list;

	public DeliveryAddressManageAdapter(Context context, ArrayList<TerminalUserAddressEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must not be null; this count has no null check.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_delivery_address_manage, null);
		}
		TextView tv_receiver_name = ViewFindUtils.hold(convertView, R.id.tv_receiver_name);
		TextView tv_receiver_mobile = ViewFindUtils.hold(convertView, R.id.tv_receiver_mobile);
		TextView tv_address = ViewFindUtils.hold(convertView, R.id.tv_address);
		TextView tv_delete = ViewFindUtils.hold(convertView, R.id.tv_delete);

		TerminalUserAddressEntity address = list.get(position);
		tv_receiver_name.setText(address.getReceiverName());
		tv_receiver_mobile.setText(address.getReceiverMobile());
		// A null detail part becomes empty text: prefix "A" with detail null shows "A". A null
		// prefix is not replaced.
		tv_address.setText(address.getPreAddr() + (address.getDetailAddr() == null ? "" : address.getDetailAddr()));
		// A new listener is set every time, so a recycled row deletes by its current position and
		// not by the one it showed before.
		tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DeliveryAddressManageActivity) context).showDeleteDialog(position);
			}
		});
		return convertView;
	}
}
