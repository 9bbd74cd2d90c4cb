/*
 * Binds finished orders to rows showing the order code and arrival time, plus a nested
 * ExpandbleListView listing that order's products. For each bind a fresh
 * MyOrderFinishedDetailListAdapter is built over a one-element list holding just this order.
 * Tapping a nested item opens MyOrderDetailActivity with the order, and the buy-again view turns
 * the order into TerminalOrder entries through OrderUtils and opens ImmediatelyBuyOrderActivity.
 * setData must be called with a mutable list before addElements appends to it.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.ImmediatelyBuyOrderActivity;
import com.pelbevik.consumer.activity.MyOrderDetailActivity;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.jsonbean.OrderBean;
import com.pelbevik.consumer.jsonbean.OrderItemBean;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.OrderUtils;
import com.pelbevik.consumer.view.ExpandbleListView;

import java.util.ArrayList;
import java.util.List;

public class FinishedOrderAdapter extends BaseAdapter {
	private Context context;
	private List<OrderBean> list;
	/**
	 * Replaced on every getView, so it refers only to the nested adapter of the most recently
	 * bound row.
	 */
	private MyOrderFinishedDetailListAdapter adapter;

	public FinishedOrderAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<OrderBean> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.finished_order_list, null);
			viewHolder = new Viewholder();
			viewHolder.tvOrderStatusTime = (TextView) convertView
					.findViewById(R.id.tv_order_state_time);
			viewHolder.productOrderLv = (ExpandbleListView) convertView.findViewById(R.id.lv_order_product);
			viewHolder.tvOrderCode = (TextView)convertView.findViewById(R.id.tv_order_code);
			viewHolder.tvBuyAgain = (TextView)convertView.findViewById(R.id.tv_order_price);
			// The buy-again view is looked up by the tv_order_price id and hidden as soon as the
			// row is inflated.
			viewHolder.tvBuyAgain.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Viewholder) convertView.getTag();
		}

		// Final so the listeners below can capture it; they are set again on each bind, so a
		// recycled row opens the order now shown rather than the one it was inflated for.
		final OrderBean order = list.get(position);
		viewHolder.tvOrderCode.setText(order.getOrderCode());
		viewHolder.tvOrderStatusTime.setText(order.getOrderArrivedTime());
		ArrayList<OrderItemBean> orderItemList = (ArrayList<OrderItemBean>)order.getOrderItemList();
		ArrayList<OrderBean> datas = new ArrayList<OrderBean>();
		datas.add(order);
		// The nested list always gets a single-element list, so its adapter sees only this one
		// order.
		adapter = new MyOrderFinishedDetailListAdapter(context, datas);
		viewHolder.productOrderLv.setAdapter(adapter);
		viewHolder.productOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(context, MyOrderDetailActivity.class);
				intent.putExtra("order", order);
				// Lets startActivity run when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		viewHolder.tvBuyAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<TerminalOrder> ordersToBuy = OrderUtils.createOrder(order);
				Intent intent = new Intent(context, ImmediatelyBuyOrderActivity.class);
				intent.putExtra("orders", ordersToBuy);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Appends to the list given to setData, so setData must have been called with a list that
	 * accepts additions; notifyDataSetChanged is not called here.
	 */
	public void addElements(ArrayList<OrderBean> datas) {
		list.addAll(datas);
	}

	@Override
	public int getCount() {
		// Returns 0 when Assert.listAssert rejects the list.
		return !Assert.listAssert(list) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class Viewholder {
		TextView tvOrderStatusTime;
		ExpandbleListView productOrderLv;
		TextView tvOrderCode;
		TextView tvBuyAgain;
	}
}
