/*
 * Binds a list of OrderBean rows for canceled orders. Every row shows the same shop name and logo,
 * set through setters, while the discount icon, the delivery badge and the item total come from
 * each order. The owner must call setShopName and setImageFetcher before the list draws, because
 * getView reads both without a check. setShopLogo supplies the URL handed to the fetcher. Rows
 * reuse recycled views through a ViewHolder stored as the view tag.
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
import com.pelbevik.consumer.jsonbean.OrderItemBean;
import com.pelbevik.consumer.third.bitmapfun.ImageFetcher;

import java.util.ArrayList;

/**
 * 已取消订单列表
 */
public class MyOrderCanceledDetailListAdapter extends BaseAdapter {

	private String shopLogo;
	private String shopName;
	private ImageFetcher fetcher;
	/**
	 * The constructor replaces this list with its argument, which may be null; getCount then
	 * reports zero rows.
	 */
	private ArrayList<OrderBean> list = new ArrayList<OrderBean>();
	private Context context;

	public MyOrderCanceledDetailListAdapter(Context context, ArrayList<OrderBean> list) {
		super();
		this.list = list;
		this.context = context;
	}

	public void setImageFetcher(ImageFetcher mImageFetcher) {
		this.fetcher = mImageFetcher;
	}

	public void setShopLogo(String shopLogo) {
		this.shopLogo = shopLogo;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_order_list_item, null);
			holder = new ViewHolder();
			holder.tvShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.tvShopInfos = (TextView) convertView.findViewById(R.id.tv_shop_infos);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_nums);
			holder.ivShopLogo = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.ivBager = (ImageView) convertView.findViewById(R.id.iv_img_bager);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderBean order = list.get(position);
		if (order.getFreePost() > 0) {
			// The discount drawable is loaded once and shared by all rows. setCompoundDrawables
			// uses the drawable's own bounds and draws nothing without them, so the bounds are set
			// to its minimum size.
			if (rightDrawable == null) {
				rightDrawable = context.getResources().getDrawable(R.drawable.ic_active_discount);
				rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			}
			holder.tvShopName.setCompoundDrawables(null, null, rightDrawable, null);
			holder.tvShopName.setCompoundDrawablePadding(15);
		} else {
			// A recycled view may still carry the icon from an earlier row, so it is cleared
			// explicitly.
			holder.tvShopName.setCompoundDrawables(null, null, null, null);
		}

		if (order.getDeliveryMethod() == 2) {
			holder.ivBager.setVisibility(View.VISIBLE);
		} else {
			holder.ivBager.setVisibility(View.GONE);
		}

		// The name is split at the first '(': 'Shop(North)' shows 'Shop' as the name and
		// '(North)', bracket included, in the info view. Without a bracket the info view is
		// hidden.
		if (shopName.contains("(")) {
			String shopNameStr = shopName.substring(0, shopName.indexOf("("));
			String shopInfos = shopName.substring(shopName.indexOf("("));
			holder.tvShopInfos.setText(shopInfos);
			holder.tvShopName.setText(shopNameStr);
			holder.tvShopInfos.setVisibility(View.VISIBLE);
		} else {
			holder.tvShopName.setText(shopName);
			holder.tvShopInfos.setVisibility(View.GONE);
		}

		int count = 0;
		// Sums the quantities over the order lines: two lines with counts 2 and 3 show '5件'.
		for (OrderItemBean temp : order.getOrderItemList()) {
			count += temp.getItemCount();
		}

		holder.tvNum.setText(count + "件");

		fetcher.setLoadingImage(R.drawable.quality_huanchong);
		fetcher.loadImage(shopLogo, holder.ivShopLogo);

		return convertView;
	}

	private Drawable rightDrawable;

	static class ViewHolder {
		ImageView ivShopLogo;
		TextView tvShopName;
		TextView tvShopInfos;
		TextView tvNum;
		ImageView ivBager;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position boxed as an Integer, not the OrderBean at that position.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
}
