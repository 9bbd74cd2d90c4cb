/*
 * Lists the product lines of one order, each with name, price, quantity and a thumbnail. The item
 * list comes in at construction and the image fetcher from ImageFetcher.getInstance, so no further
 * setup is needed. MyOrderDetailAdapter creates one per order card.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.jsonbean.OrderItemBean;
import com.pelbevik.consumer.third.bitmapfun.ImageFetcher;

import java.util.ArrayList;

public class MyOrderDetailShopAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<OrderItemBean> products;

	private ImageFetcher fetcher;

	public MyOrderDetailShopAdapter(Context context, ArrayList<OrderItemBean> products) {
		super();
		this.context = context;
		this.products = products;
		this.fetcher = ImageFetcher.getInstance(context);
	}

	@Override
	public int getCount() {
		return products != null ? products.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_order_detail_product, null);
			holder.ivProduct = (ImageView) convertView.findViewById(R.id.iv_order_item_product);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_order_item_product_price);
			holder.tvProductName = (TextView) convertView.findViewById(R.id.tv_order_item_product_name);
			holder.tvProdNum = (TextView) convertView.findViewById(R.id.tv_order_item_product_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderItemBean product = products.get(position);

		// Gift lines (isGift 1) get a '【赠品】' prefix and hide the price. Other lines show '￥' plus
		// the origin price, for example '￥12.5'. Both branches set visibility because views are
		// recycled.
		if (product.getIsGift() == 1) {
			holder.tvProductName.setText("【赠品】" + product.getProductName());
			holder.tvPrice.setVisibility(View.GONE);
		} else {
			holder.tvProductName.setText(product.getProductName());
			holder.tvPrice.setVisibility(View.VISIBLE);
			holder.tvPrice.setText("￥" + product.getOriginPrice());
		}
		// The quantity is prefixed with 'X', so a count of 2 shows 'X2'.
		holder.tvProdNum.setText("X" + product.getItemCount());

		String productImg = product.getProdImg();
		fetcher.setLoadingImage(R.drawable.quality_huanchong);
		// The thumbnail URL is the product image path with '_100x.jpg' appended, so 'p/abc' loads
		// 'p/abc_100x.jpg'.
		fetcher.loadImage(productImg + "_100x.jpg", holder.ivProduct);

		return convertView;
	}

	static class ViewHolder {
		ImageView ivProduct;
		TextView tvProductName;
		TextView tvPrice;
		TextView tvProdNum;
	}

}
