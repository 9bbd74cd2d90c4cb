/*
 * Binds a list of shop entries to rows that show the shop logo, name, optional branch suffix,
 * promotion text and up to three product images with prices. getView recycles rows through a
 * Viewholder stored as the view's tag, so every bind must reset each view's text and visibility
 * for the current position. setData stores the caller's list by reference, and getCount removes
 * null entries from that same list before reporting its size. Product images and the shop logo
 * load through Picasso with one shared placeholder that also serves as the error image.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.CouponDistrict;
import com.pelbevik.consumer.entity.ProductList;
import com.pelbevik.consumer.utils.Assert;

import java.util.LinkedList;
import java.util.List;

public class CouponShopAdapter extends BaseAdapter{
	/**
	 * Held by reference from setData, not copied, so removals made in getCount also change the
	 * caller's list.
	 */
	private List<CouponDistrict> list;
	/**
	 * Reassigned on each getView to the bound row's products, so it holds only the most recent
	 * row's list; getProductList must return a LinkedList for that assignment to compile.
	 */
	private LinkedList<  ProductList > productList = new LinkedList<ProductList>();
	private Context context;

	public CouponShopAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<CouponDistrict> list) {
		this.list = list;
	}
	
	/**
	 * Indexes list directly by position, so list must be set and non-null at that position;
	 * getCount removes nulls, and getShopName and getProductList must return non-null values.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.coupon_shop_list, null);
			viewHolder = new Viewholder();
			
			viewHolder.shopNameTv = (TextView) convertView.findViewById(R.id.tv_shop_name);
			viewHolder.shopLogoIv = (ImageView) convertView.findViewById(R.id.iv_logo);
			// shopAnounce and discountTv below are looked up with the same id, tv_discount, so
			// they refer to one view; its text is set from shopAnounce and its visibility from
			// discountTv.
			viewHolder.shopAnounce = (TextView) convertView.findViewById(R.id.tv_discount);
			viewHolder.shopBranchTv = (TextView) convertView.findViewById(R.id.tv_shop_branch);
			viewHolder.productIv1 = (ImageView) convertView.findViewById(R.id.tv_shop_pic1);
			viewHolder.productIv2 = (ImageView) convertView.findViewById(R.id.tv_shop_pic2);
			viewHolder.productIv3 = (ImageView) convertView.findViewById(R.id.tv_shop_pic3);
			viewHolder.originalPriceTv1 = (TextView) convertView.findViewById(R.id.tv_orignal1);
			viewHolder.originalPriceTv2 = (TextView) convertView.findViewById(R.id.tv_orignal2);
			viewHolder.originalPriceTv3 = (TextView) convertView.findViewById(R.id.tv_orignal3);
			viewHolder.promotionPriceTv1 = (TextView) convertView.findViewById(R.id.tv_promotion1);
			viewHolder.promotionPriceTv2 = (TextView) convertView.findViewById(R.id.tv_promotion2);
			viewHolder.promotionPriceTv3 = (TextView) convertView.findViewById(R.id.tv_promotion3);
			// The strike-through is applied once at inflation because a recycled row keeps its
			// paint flags; views found later through the tag already have it.
			viewHolder.originalPriceTv1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			viewHolder.originalPriceTv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			viewHolder.originalPriceTv3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.discountTv = (TextView) convertView.findViewById(R.id.tv_discount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Viewholder) convertView.getTag();
		}
		// Logs the shop name and position at error level on every bind.
		Log.e("Coupon","list.get(position).getShopName()"+list.get(position).getShopName()
		+" position"+position);
		viewHolder.shopAnounce.setText(list.get(position).getPromotionInfo());
		Picasso.with(context)
				.load(list.get(position).getShopLogo())
				.placeholder(R.drawable.quality_huanchong)
				.error(R.drawable.quality_huanchong)
				.into(viewHolder.shopLogoIv);
		
		// Splits at the first "(": "Cafe(North)" gives name "Cafe" and branch "(North)", with the
		// bracket kept in the branch text. Without a bracket the branch view is hidden so a
		// recycled row loses its old branch.
		if(list.get(position).getShopName().contains("(")){
			int index = list.get(position).getShopName().indexOf("(");
			viewHolder.shopNameTv.setText(list.get(position).getShopName().subSequence(0, index));
			viewHolder.shopBranchTv.setText(list.get(position).getShopName().substring(index));
			viewHolder.shopBranchTv.setVisibility(View.VISIBLE);
		}else{
			viewHolder.shopNameTv.setText(list.get(position).getShopName());
			viewHolder.shopBranchTv.setVisibility(View.GONE);
		}
		
		// Hides the discount view when the promotion text is null, the literal word "null", empty,
		// or only whitespace, such as "  "; otherwise it shows that text.
		if (list.get(position).getPromotionInfo() != null
				&& !list.get(position).getPromotionInfo().toString().equals("null")
				&& !list.get(position).getPromotionInfo().equals("")
				&& !list.get(position).getPromotionInfo().trim().equals("")
				&& list.get(position).getPromotionInfo().length() != 0) {
			viewHolder.discountTv.setText(list.get(position).getPromotionInfo());
			viewHolder.discountTv.setVisibility(View.VISIBLE);
		}else{
			viewHolder.discountTv.setVisibility(View.GONE);
		}
		
		productList = list.get(position).getProductList();
		Log.e("coupon",productList.size()+"");
		// Only the first three products are shown. Rows with fewer products, or none, hide the unused
		// image and price views, so a recycled row shows none of the earlier row's extras.
		// getProductList must not return null.
		if(productList.size()!=0){
			if(productList.size()==1){
				viewHolder.productIv1.setVisibility(View.VISIBLE);
				Picasso.with(context)
				.load(productList.get(0).getImageUrl())
				.placeholder(R.drawable.quality_huanchong)
				.error(R.drawable.quality_huanchong)
				.into(viewHolder.productIv1);
				// A promotion price of zero or less means there is no discount: the original price
				// goes into the promotion slot and the struck-through view is hidden, so "0" with
				// origin "12.5" shows a plain "￥12.5". parseFloat throws on a null or non-numeric
				// price.
				if(Float.parseFloat(productList.get(0).getPromotionPrice())<=0){
					viewHolder.promotionPriceTv1.setVisibility(View.VISIBLE);
					viewHolder.promotionPriceTv1.setText("￥"+productList.get(0).getOriginPrice());
					viewHolder.originalPriceTv1.setVisibility(View.GONE);
				}else{
					viewHolder.originalPriceTv1.setText("￥"+productList.get(0).getOriginPrice());
					viewHolder.promotionPriceTv1.setText("￥"+productList.get(0).getPromotionPrice());
					viewHolder.originalPriceTv1.setVisibility(View.VISIBLE);
					viewHolder.promotionPriceTv1.setVisibility(View.VISIBLE);
				}
				viewHolder.productIv2.setVisibility(View.GONE);
				viewHolder.productIv3.setVisibility(View.GONE);
				viewHolder.originalPriceTv2.setVisibility(View.GONE);
				viewHolder.originalPriceTv3.setVisibility(View.GONE);
				viewHolder.promotionPriceTv2.setVisibility(View.GONE);
				viewHolder.promotionPriceTv3.setVisibility(View.GONE);
			}else if(productList.size()==2){
				Picasso.with(context)
				.load(productList.get(0).getImageUrl())
				.placeholder(R.drawable.quality_huanchong)
				.error(R.drawable.quality_huanchong)
				.into(viewHolder.productIv1);
				Picasso.with(context)
				.load(productList.get(1).getImageUrl())
				.placeholder(R.drawable.quality_huanchong)
				.error(R.drawable.quality_huanchong)
				.into(viewHolder.productIv2);
				viewHolder.productIv1.setVisibility(View.VISIBLE);
				viewHolder.productIv2.setVisibility(View.VISIBLE);
				viewHolder.productIv3.setVisibility(View.GONE);
				// Same price rule as the single-product case, applied to the first slot.
				if(Float.parseFloat(productList.get(0).getPromotionPrice())<=0){
					viewHolder.promotionPriceTv1.setVisibility(View.VISIBLE);
					viewHolder.promotionPriceTv1.setText("￥"+productList.get(0).getOriginPrice());
					viewHolder.originalPriceTv1.setVisibility(View.GONE);
				}else{
					viewHolder.originalPriceTv1.setText("￥"+productList.get(0).getOriginPrice());
					viewHolder.promotionPriceTv1.setText("￥"+productList.get(0).getPromotionPrice());
					viewHolder.originalPriceTv1.setVisibility(View.VISIBLE);
					viewHolder.promotionPriceTv1.setVisibility(View.VISIBLE);
				}
				// Same price rule for the second product's slot.
				if(Float.parseFloat(productList.get(1).getPromotionPrice())<=0){
					viewHolder.promotionPriceTv2.setVisibility(View.VISIBLE);
					viewHolder.promotionPriceTv2.setText("￥"+productList.get(1).getOriginPrice());
					viewHolder.originalPriceTv2.setVisibility(View.GONE);
				}else{
					viewHolder.originalPriceTv2.setText("￥"+productList.get(1).getOriginPrice());
					viewHolder.promotionPriceTv2.setText("￥"+productList.get(1).getPromotionPrice());
					viewHolder.originalPriceTv2.setVisibility(View.VISIBLE);
					viewHolder.promotionPriceTv2.setVisibility(View.VISIBLE);
				}
				viewHolder.originalPriceTv3.setVisibility(View.GONE);
				viewHolder.promotionPriceTv3.setVisibility(View.GONE);
			}else{
				viewHolder.productIv1.setVisibility(View.VISIBLE);
				viewHolder.productIv2.setVisibility(View.VISIBLE);
				viewHolder.productIv3.setVisibility(View.VISIBLE);
				
				Picasso.with(context)
				.load(productList.get(0).getImageUrl())
				.placeholder(R.drawable.quality_huanchong)
				.error(R.drawable.quality_huanchong)
				.into(viewHolder.productIv1);
				Picasso.with(context)
				.load(productList.get(1).getImageUrl())
				.placeholder(R.drawable.quality_huanchong)
				.error(R.drawable.quality_huanchong)
				.into(viewHolder.productIv2);
				Picasso.with(context)
				.load(productList.get(2).getImageUrl())
				.placeholder(R.drawable.quality_huanchong)
				.error(R.drawable.quality_huanchong)
				.into(viewHolder.productIv3);
				// Each of the three slots applies the same rule: a promotion price of zero or less
				// shows only the unstruck original price.
				if(Float.parseFloat(productList.get(0).getPromotionPrice())<=0){
					viewHolder.promotionPriceTv1.setVisibility(View.VISIBLE);
					viewHolder.promotionPriceTv1.setText("￥"+productList.get(0).getOriginPrice());
					viewHolder.originalPriceTv1.setVisibility(View.GONE);
				}else{
					viewHolder.originalPriceTv1.setText("￥"+productList.get(0).getOriginPrice());
					viewHolder.promotionPriceTv1.setText("￥"+productList.get(0).getPromotionPrice());
					viewHolder.originalPriceTv1.setVisibility(View.VISIBLE);
					viewHolder.promotionPriceTv1.setVisibility(View.VISIBLE);
				}
				if(Float.parseFloat(productList.get(1).getPromotionPrice())<=0){
					viewHolder.promotionPriceTv2.setVisibility(View.VISIBLE);
					viewHolder.promotionPriceTv2.setText("￥"+productList.get(1).getOriginPrice());
					viewHolder.originalPriceTv2.setVisibility(View.GONE);
				}else{
					viewHolder.originalPriceTv2.setText("￥"+productList.get(1).getOriginPrice());
					viewHolder.promotionPriceTv2.setText("￥"+productList.get(1).getPromotionPrice());
					viewHolder.originalPriceTv2.setVisibility(View.VISIBLE);
					viewHolder.promotionPriceTv2.setVisibility(View.VISIBLE);
				}
				// Also logs the third product's promotion price before showing its original price.
				if(Float.parseFloat(productList.get(2).getPromotionPrice())<=0){
					viewHolder.promotionPriceTv3.setVisibility(View.VISIBLE);
					Log.e("xxx","productList.get(2).getPromotionPrice()-->:"+productList.get(2).getPromotionPrice());
					viewHolder.promotionPriceTv3.setText("￥"+productList.get(2).getOriginPrice());
					viewHolder.originalPriceTv3.setVisibility(View.GONE);
				}else{
					viewHolder.originalPriceTv3.setText("￥"+productList.get(2).getOriginPrice());
					viewHolder.promotionPriceTv3.setText("￥"+productList.get(2).getPromotionPrice());
					viewHolder.originalPriceTv3.setVisibility(View.VISIBLE);
					viewHolder.promotionPriceTv3.setVisibility(View.VISIBLE);
				}
			}
		}else{
			viewHolder.productIv1.setVisibility(View.GONE);
			viewHolder.productIv2.setVisibility(View.GONE);
			viewHolder.productIv3.setVisibility(View.GONE);
			viewHolder.originalPriceTv1.setVisibility(View.GONE);
			viewHolder.originalPriceTv2.setVisibility(View.GONE);
			viewHolder.originalPriceTv3.setVisibility(View.GONE);
			viewHolder.promotionPriceTv1.setVisibility(View.GONE);
			viewHolder.promotionPriceTv2.setVisibility(View.GONE);
			viewHolder.promotionPriceTv3.setVisibility(View.GONE);
		}
		return convertView;
	}

	

	/**
	 * When Assert.listAssert rejects the list the count is 0. Otherwise nulls are removed in place
	 * and i is stepped back so the element shifted into i is checked too: [a, null, null, b]
	 * becomes [a, b] and the count is 2.
	 */
	@Override
	public int getCount() {
		if (!Assert.listAssert(list)){
			return 0;
		}
		else {
			// drop null entries before counting
			for(int i=0;i<list.size();i++)
			{
				if(list.get(i)==null)
				{
					list.remove(i);
					i--;
				}
			}
			return list.size();
		}
	}

	/**
	 * Returns the position itself, not the CouponDistrict at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the row's child views so a recycled row needs no findViewById calls; it is created
	 * only when a new row is inflated.
	 */
	private static class Viewholder {
		ImageView productIv1,productIv2,productIv3;
		TextView originalPriceTv1,originalPriceTv2,originalPriceTv3;
		TextView promotionPriceTv1,promotionPriceTv2,promotionPriceTv3;
		TextView shopNameTv;
		TextView shopBranchTv;
		ImageView shopLogoIv;
		TextView shopAnounce;
		ImageView bgtextIv;
		TextView discountTv;
	}
}
