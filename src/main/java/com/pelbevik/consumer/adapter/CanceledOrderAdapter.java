/*
 * Lists canceled orders, one row each with the order code and cancel time. Each row nests a
 * MyOrderCanceledDetailListAdapter, built over a one-order list, to show that order's contents.
 * Tapping any nested row opens MyOrderDetailActivity with the whole order. setData must be called
 * before addElements, which appends to that same list.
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
import com.pelbevik.consumer.activity.MyOrderDetailActivity;
import com.pelbevik.consumer.jsonbean.OrderBean;
import com.pelbevik.consumer.jsonbean.OrderItemBean;
import com.pelbevik.consumer.third.bitmapfun.ImageFetcher;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.view.ExpandbleListView;

import java.util.ArrayList;
import java.util.List;

public class CanceledOrderAdapter extends BaseAdapter{
	
	private Context context;
	private List<OrderBean> list;
	private ImageFetcher fetcher;
	private MyOrderCanceledDetailListAdapter adapter;
	
	public CanceledOrderAdapter(Context context){
		this.context = context;
	}

	public void setData(List<OrderBean> list){
		this.list = list;
	}
	
	public void setFetcher(ImageFetcher fetcher) {
		this.fetcher = fetcher;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.canceled_order_list, null);
			holder = new ViewHolder();
			holder.productOrderLv = (ExpandbleListView) convertView.findViewById(R.id.lv_order_product);
			holder.tvOrderCode = (TextView) convertView.findViewById(R.id.tv_order_code);
			holder.tvStateTime = (TextView) convertView.findViewById(R.id.tv_order_state_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below can capture it. A new listener is set on each bind, so
		// a recycled row always opens the order it now shows.
		final OrderBean order = list.get(position);
		holder.tvStateTime.setText(order.getOrderCanceledTime());
		holder.tvOrderCode.setText(order.getOrderCode());
		ArrayList<OrderItemBean> orderItemList = (ArrayList<OrderItemBean>) order.getOrderItemList();
		ArrayList<OrderBean> datas = new ArrayList<OrderBean>();
		datas.add(order);
		// A new nested adapter is made for every bound row, and the field keeps only the last one.
		adapter = new MyOrderCanceledDetailListAdapter(context, datas);
		adapter.setShopLogo(order.getShopImg());
		adapter.setImageFetcher(fetcher);
		adapter.setShopName(order.getShopName());
		holder.productOrderLv.setAdapter(adapter);
		holder.productOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(context, MyOrderDetailActivity.class);
				intent.putExtra("order", order);
				// Needed when the context is not an Activity, because starting an activity from
				// another kind of context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Appends to the list passed to setData, which the caller also holds. It does not notify the
	 * view, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void addElements(ArrayList<OrderBean> datas){
		list.addAll(datas);
	}
	
	@Override
	public int getCount() {
		// Zero rows unless Assert.listAssert accepts the list.
		return !Assert.listAssert(list) ? 
				0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder{
		ExpandbleListView productOrderLv;
		TextView tvStateTime;
		TextView tvOrderCode;
	}
}
