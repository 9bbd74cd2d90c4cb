/*
 * Binds a list of orders where each row shows that order's own shop name, shop image and order
 * count. A discount icon is added when free post applies, and a badge when the delivery method is
 * 2. setImageFetcher must be called before the list draws, because getView uses the fetcher
 * without a check. Rows are recycled through a ViewHolder stored as the view tag, so each optional
 * decoration is set or cleared on every bind.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.jsonbean.OrderBean;
import com.pelbevik.consumer.third.bitmapfun.ImageFetcher;

import java.util.ArrayList;

public class MyOrderDetailListAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this list with its argument; a null argument yields zero rows in
	 * getCount.
	 */
	private ArrayList<OrderBean> list = new ArrayList<OrderBean>();

	private Context context;
	private ImageFetcher fetcher;

	public MyOrderDetailListAdapter(Context context, ArrayList<OrderBean> list) {
		super();
		this.list = list;
		this.context = context;
	}

	public void setImageFetcher(ImageFetcher mImageFetcher) {
		this.fetcher = mImageFetcher;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_order_list_item, null);
			holder = new ViewHolder();
			holder.tvNums = (TextView) convertView.findViewById(R.id.tv_nums);
			holder.tvShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.tvShopInfos = (TextView) convertView.findViewById(R.id.tv_shop_infos);
			holder.ivShopImg = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.ivBager = (ImageView) convertView.findViewById(R.id.iv_img_bager);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderBean order = list.get(position);
		if (order.getFreePost() > 0) {
			// Loaded once and shared across rows. Bounds from the minimum size are needed because
			// setCompoundDrawables draws with the drawable's own bounds.
			if (rightDrawable == null) {
				rightDrawable = context.getResources().getDrawable(R.drawable.ic_active_discount);
				rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			}
			holder.tvShopName.setCompoundDrawables(null, null, rightDrawable, null);
			holder.tvShopName.setCompoundDrawablePadding(15);
		} else {
			holder.tvShopName.setCompoundDrawables(null, null, null, null);
		}

		if (order.getDeliveryMethod() == 2) {
			holder.ivBager.setVisibility(View.VISIBLE);
		} else {
			holder.ivBager.setVisibility(View.GONE);
		}

		String shopName = order.getShopName();

		// Split at the first '(': 'Shop(North)' gives the name 'Shop' and the info '(North)'.
		// Without a bracket the info view is hidden.
		if (shopName.contains("(")) {
			holder.tvShopInfos.setVisibility(View.VISIBLE);
			String shopInfos = shopName.substring(shopName.indexOf("("));
			String shopNameStr = shopName.substring(0, shopName.indexOf("("));
			holder.tvShopInfos.setText(shopInfos);
			holder.tvShopName.setText(shopNameStr);
		} else {
			holder.tvShopName.setText(shopName);
			holder.tvShopInfos.setVisibility(View.GONE);
		}

		// Uses the order's own count field instead of summing the item lines, so a count of 3
		// shows '3件'.
		int count = order.getOrderCount();

		String shopImgUrl = order.getShopImg();

		fetcher.setLoadingImage(R.drawable.quality_huanchong);
		fetcher.loadImage(shopImgUrl, holder.ivShopImg);

		holder.tvNums.setText(count + "件");

		return convertView;
	}

	private Drawable rightDrawable;

	private static class ViewHolder {
		ImageView ivShopImg;
		TextView tvShopName;
		TextView tvNums;
		TextView tvShopInfos;
		ImageView ivBager;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
}
