/*
 * Binds a pageable list of shops to rows showing name, an optional parenthesised suffix on its own
 * line, promotion icon, rating, minimum order, delivery fee, distance, open or closed state,
 * delivery badge and logo. Views are cached in a Viewholder stored in each row's tag. Logos go
 * through an ImageFetcher, which must be supplied with setImageFetcher before rows with a logo URL
 * are drawn. addItems appends further pages to the same list, and getPosition returns the Shop for
 * a row, since getItem returns only the position.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.third.bitmapfun.ImageFetcher;

import java.util.ArrayList;

public class ShopListAdapter extends BaseAdapter {

	private ArrayList<Shop> shopList;
	private Context context;
	private static class Viewholder {
		TextView shopName;
		ImageView logo;
		ImageView bager;
		TextView distance;
		ImageView state;
		RatingBar ratbar;
		TextView beginMon;
		TextView deliveryFee;
		TextView shopInfos;
	}
	/**
	 * Set from outside and used in getView for every shop with a usable logo URL.
	 */
	private ImageFetcher mImageFetcher;
	
	public ShopListAdapter(Context context, ArrayList<Shop> shopList) {
		this.shopList = shopList;
		this.context = context;
	}
	
	public void setImageFetcher(ImageFetcher mImageFetcher) {
		this.mImageFetcher = mImageFetcher;
	}
	
	@Override
	public int getCount() {
		return this.shopList != null ? this.shopList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Appends into the list given to the constructor, so that list must be non-null and mutable.
	 * The caller needs to call notifyDataSetChanged to show the added rows.
	 */
	public void addItems(ArrayList<Shop> more) {
		this.shopList.addAll(more);
	}
	
	public Shop getPosition(int position) {
		return shopList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder viewHolder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_list_item, null);
			viewHolder = new Viewholder();
			viewHolder.beginMon = (TextView) convertView.findViewById(R.id.avgCost);
			viewHolder.deliveryFee = (TextView) convertView.findViewById(R.id.delivery_fee);
			viewHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
			viewHolder.state = (ImageView) convertView.findViewById(R.id.shop_state);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.distance1);
			viewHolder.logo = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.bager = (ImageView) convertView.findViewById(R.id.img_bager);
			viewHolder.shopInfos = (TextView) convertView.findViewById(R.id.shop_infos);
			viewHolder.ratbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(Viewholder) convertView.getTag();
		}
		// Both optional views are reset to GONE first, so a recycled row starts hidden and only
		// the branches below turn them back on.
		viewHolder.bager.setVisibility(View.GONE);
		viewHolder.shopInfos.setVisibility(View.GONE);
		double rating = shopList.get(position).getAvgAppPoint();
		double beginMon=shopList.get(position).getDeliveryBeginMoney();
		double distance=shopList.get(position).getDistance();
		double deliveryFee = shopList.get(position).getDeliveryFee();
		int shopStatus=shopList.get(position).getShopStatus();
		int isInBusiness = shopList.get(position).getIsInBusiness();
		int deliveryMethodType=shopList.get(position).getDeliveryMethodType();
		String imageUrl=shopList.get(position).getLogo();
		String shopName=shopList.get(position).getShopName(); 
		
		String beginMonStr ="￥"+beginMon ;
		viewHolder.beginMon.setText(beginMonStr);
		
		String deliveryFeeStr = "运费￥"+deliveryFee ;
		SpannableStringBuilder span_deliveryFeeStr =new SpannableStringBuilder(deliveryFeeStr);  
		viewHolder.deliveryFee.setText(span_deliveryFeeStr);
		
		// The name is split at the first opening parenthesis, with the half-width form checked
		// before the full-width one: "Shop A(North Gate)" shows "Shop A" as the name and "(North
		// Gate)" on the info line.
		if(shopName.contains("(")){ 
			int index = shopName.indexOf("(");
			viewHolder.shopName.setText(shopName.subSequence(0, index));
			viewHolder.shopInfos.setText(shopName.substring(index));
			viewHolder.shopInfos.setVisibility(View.VISIBLE);
		} else if (shopName.contains("（")){ 
			int index = shopName.indexOf("（");
			viewHolder.shopName.setText(shopName.subSequence(0, index));
			viewHolder.shopInfos.setText(shopName.substring(index));
			viewHolder.shopInfos.setVisibility(View.VISIBLE);
		} else {
			viewHolder.shopName.setText(shopName);
		}
		Log.d("CategoryActivity", "shopName " + shopList.get(position).getShopName() + " hasPromotion " + shopList.get(position).getHasPromotion());
		
		// The discount drawable is created once and shared by all rows. Its bounds are set because
		// setCompoundDrawables draws only drawables that already have bounds.
		if (shopList.get(position).getHasPromotion() == 1) {
			if (discount == null) {
				discount = context.getResources().getDrawable(R.drawable.ic_active_discount);
				discount.setBounds(0, 0, discount.getMinimumWidth(), discount.getMinimumHeight()); //设置边界
			}
			viewHolder.shopName.setCompoundDrawables(null, null, discount, null);
			viewHolder.shopName.setCompoundDrawablePadding(15);
		} else {
			viewHolder.shopName.setCompoundDrawables(null, null, null, null);
		}
		
		viewHolder.ratbar.setRating((float) rating);
		// Distances of 1000 metres or more are truncated to one-decimal kilometres: 1234.0 / 1000
		// = 1.234, and keeping one digit after the point gives "1.2km". Below 1000 the double is
		// printed as is, so 850 shows "850.0m".
		if(distance>=1000){
			double fc = distance/1000;  
			String distanceStr = String.valueOf(fc); 
			int num = distanceStr.indexOf('.');
			distanceStr = distanceStr.substring(0,num+1+1);
			distanceStr+="km";
			SpannableStringBuilder span_distanceStr =new SpannableStringBuilder(distanceStr);  
			viewHolder.distance.setText(span_distanceStr);
		} else {
			String distanceStr =distance+"m";
			SpannableStringBuilder span_distanceStr =new SpannableStringBuilder(distanceStr);  
			viewHolder.distance.setText(span_distanceStr);
		}

		// Status 2 always shows closed; status 1 defers to isInBusiness; other combinations leave
		// the background cleared.
		viewHolder.state.setBackgroundResource(0);
		if(shopStatus == 2){
			viewHolder.state.setBackgroundResource(R.drawable.main_icon_storeclose2x);
		}else if(shopStatus == 1){
			if(isInBusiness == 1){
				viewHolder.state.setBackgroundResource(R.drawable.main_icon_storeopen2x);
			}else if (isInBusiness == 0){
				viewHolder.state.setBackgroundResource(R.drawable.main_icon_storeclose2x);
			}
		}
		if(deliveryMethodType==2){
			viewHolder.bager.setVisibility(View.VISIBLE);
		}else {
			viewHolder.bager.setVisibility(View.GONE);
		}
		// Besides null and empty, the literal text "null" is treated as no logo, and such rows get
		// the placeholder directly.
		if(imageUrl!=null && !"".equals(imageUrl) && !"null".equals(imageUrl)) {
			mImageFetcher.setLoadingImage(R.drawable.quality_huanchong);
			mImageFetcher.loadImage(imageUrl, viewHolder.logo);
		} else {
			viewHolder.logo.setImageResource(R.drawable.quality_huanchong);
		}
	    return convertView;
	}
	/**
	 * Loaded lazily in getView; it stays null until the first promotion row is bound.
	 */
	private Drawable discount;
	
}
