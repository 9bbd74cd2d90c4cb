/*
 * Renders each ProductBrowsingHistory in the list given to the constructor as a square thumbnail.
 * The side length is computed once from the screen width and reused for every row. getView
 * inflates a row only when no recycled view is passed in. It then sizes the image and either loads
 * imageUrl through Picasso or shows the placeholder drawable.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.ProductBrowsingHistory;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.util.ArrayList;

public class RecentBrowsingAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ProductBrowsingHistory> list;
	private int itemSize;
	
	public RecentBrowsingAdapter(Context context, ArrayList<ProductBrowsingHistory> list) {
		super();
		this.context = context;
		this.list = list;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Dividing the screen width by 3.5 fits about three and a half thumbnails across; on a
		// 1080-pixel-wide screen 1080 / 3.5 = 308.57, truncated to 308.
		itemSize = (int) (dm.widthPixels / 3.5f);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_recent_browsing, null);
		}

		final ProductBrowsingHistory browsingHistory = list.get(position);
		ImageView iv_product_logo = ViewFindUtils.hold(convertView, R.id.iv_product_logo);
		iv_product_logo.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
		iv_product_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (!TextUtils.isEmpty(browsingHistory.imageUrl)) {
			Picasso.with(context)
					.load(browsingHistory.imageUrl)
					.placeholder(R.drawable.quality_huanchong)
					.resize(itemSize, itemSize)
					.centerCrop()
					.into(iv_product_logo);
		} else {
			// Cancelling the pending Picasso load matters for recycled views, because an image
			// requested for an earlier row could otherwise arrive later and replace the
			// placeholder.
			Picasso.with(context).cancelRequest(iv_product_logo);
			iv_product_logo.setImageResource(R.drawable.quality_huanchong);
		}
		
		return convertView;
	}
}
