/*
 * Lists the products bought in an order: name, price, quantity as "X" plus the number, and a
 * thumbnail. The thumbnail is loaded with Picasso from the product's image URL. Rows reuse their
 * inflated views through a ViewHolder stored as the view's tag.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.TerminalProduct;
import com.pelbevik.consumer.third.bitmapfun.ImageFetcher;

import java.util.ArrayList;

/**
 * 订单详情中的购买的商品列表的适配器
 */
public class OrderProductAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TerminalProduct> products;

	private ImageFetcher fetcher;

	public OrderProductAdapter(Context mContext, ArrayList<TerminalProduct> mProducts) {
		this.context = mContext;
		this.products = mProducts;
		// getView loads images with Picasso, not with this fetcher.
		fetcher = ImageFetcher.getInstance(context);
	}

	@Override
	public int getCount() {
		return null != products ? products.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Callers get neither the product nor an id back, so they must work from the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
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

		TerminalProduct item = products.get(position);
		holder.tvProductName.setText(item.getProductName());
		holder.tvPrice.setText(String.valueOf(item.getPrice()));
		// Example: a num of 3 displays "X3".
		holder.tvProdNum.setText("X" + String.valueOf(item.getNum()));

		if (!TextUtils.isEmpty(item.getImageUrl())) {
			// The "_100x.jpg" suffix is appended to the stored URL, e.g. "abc" becomes
			// "abc_100x.jpg". The same image serves as placeholder and error image.
			Picasso.with(context).load(item.getImageUrl() + "_100x.jpg").placeholder(R.drawable.quality_huanchong)
					.error(R.drawable.quality_huanchong).into(holder.ivProduct);
		} else {
			// Cancelling stops an earlier request for this recycled ImageView from later replacing
			// the placeholder with another product's image.
			Picasso.with(context).cancelRequest(holder.ivProduct);
			holder.ivProduct.setImageResource(R.drawable.quality_huanchong);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView ivProduct;
		TextView tvProductName;
		TextView tvPrice;
		TextView tvProdNum;
	}

}
