/*
 * Binds a list of OrderBean orders to list rows. Each row shows the shop logo, the shop name split
 * at its first "(", a discount icon when getFreePost() is positive, a badge when the delivery
 * method is 2, and the total item count. Rows reuse their inflated views through a Viewholder
 * stored as the view's tag. The discount drawable is built lazily once and then shared by every
 * row. Logos load through an ImageFetcher, which the constructor takes from getInstance and
 * setImageFetcher can replace.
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

public class MyOrderFinishedDetailListAdapter extends BaseAdapter {
	/**
	 * The empty initial list is replaced by the constructor argument; getCount still guards
	 * against that argument being null.
	 */
	private ArrayList<OrderBean> list = new ArrayList<OrderBean>();
	private Context context;
	private String shopName;
	private String shopLogoUrl;
	private Drawable rightDrawable;
	private ImageFetcher fetcher;

	public MyOrderFinishedDetailListAdapter(Context context, ArrayList<OrderBean> list) {
		// The caller's list is kept by reference, so changes the caller makes to it show up after
		// notifyDataSetChanged.
		this.list = list;
		this.context = context;
		fetcher = ImageFetcher.getInstance(context);
	}

	/**
	 * Replaces the fetcher that getView uses for every later row, so call it before rows are
	 * bound.
	 */
	public void setImageFetcher(ImageFetcher mImageFetcher) {
		this.fetcher = mImageFetcher;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_order_list_item, null);
			viewHolder = new Viewholder();
			viewHolder.ivShopLogo = (ImageView) convertView.findViewById(R.id.iv_img);
			viewHolder.tvShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			viewHolder.tvShopInfos = (TextView) convertView.findViewById(R.id.tv_shop_infos);
			viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_nums);
			viewHolder.ivBager = (ImageView) convertView.findViewById(R.id.iv_img_bager);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (Viewholder) convertView.getTag();
		}

		OrderBean item = list.get(position);
		if (item.getFreePost() > 0) {
			// The drawable is created only for the first discounted row. Its bounds are set
			// because setCompoundDrawables draws by the drawable's bounds, here its minimum size.
			if (rightDrawable == null) {
				rightDrawable = context.getResources().getDrawable(R.drawable.ic_active_discount);
				rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			}
			viewHolder.tvShopName.setCompoundDrawables(null, null, rightDrawable, null);
			viewHolder.tvShopName.setCompoundDrawablePadding(15);
		} else {
			// Clearing is needed because a recycled row may still carry the icon from an earlier
			// discounted order.
			viewHolder.tvShopName.setCompoundDrawables(null, null, null, null);
		}

		if (item.getDeliveryMethod() == 2) {
			viewHolder.ivBager.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivBager.setVisibility(View.GONE);
		}

		// These two fields only hold values for the current getView call. A null shop name would
		// throw at contains.
		shopName = item.getShopName();
		shopLogoUrl = item.getShopImg();
		// Example: "Shop A(East Gate)" gives name "Shop A" and info "(East Gate)"; the info keeps
		// the opening parenthesis.
		if (shopName.contains("(")) {
			String shopNameStr = shopName.substring(0, shopName.indexOf("("));
			String shopInfoStr = shopName.substring(shopName.indexOf("("));
			viewHolder.tvShopInfos.setText(shopInfoStr);
			viewHolder.tvShopName.setText(shopNameStr);
			viewHolder.tvShopInfos.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvShopName.setText(shopName);
			viewHolder.tvShopInfos.setVisibility(View.GONE);
		}
		// Sums getItemCount over all order items, so an empty item list shows "0件".
		int count = 0;
		for (OrderItemBean temp : item.getOrderItemList()) {
			count += temp.getItemCount();
		}
		viewHolder.tvNum.setText(count + "件");
		// The loading image is set before every load so the logo slot shows it while the new URL
		// loads.
		fetcher.setLoadingImage(R.drawable.quality_huanchong);
		fetcher.loadImage(shopLogoUrl, viewHolder.ivShopLogo);
		return convertView;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an object, not the OrderBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class Viewholder {
		ImageView ivShopLogo;
		TextView tvShopName;
		TextView tvNum;
		TextView tvShopInfos;
		ImageView ivBager;
	}
}
