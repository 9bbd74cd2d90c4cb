/*
 * Shows a cart order split by shop. Each row gives the shop name, item count, fee breakdown,
 * delivery type, time and phone, the buyer's message, coupon and free-post discount, and a nested
 * OrderProductAdapter list of products. The amount to pay starts as products plus packing plus
 * delivery, is lowered by the free-post cut and the coupon, and is clamped at zero. The coupon,
 * delivery and message rows open their editors when Assert.stringAssert accepts the stored user
 * token, and the login screen otherwise. The phone row opens the dialer with the shown number.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.LogInActivity;
import com.pelbevik.consumer.activity.UserSetMessageActivity;
import com.pelbevik.consumer.activity.UserSetTranslations;
import com.pelbevik.consumer.activity.UserSetVoucherActivity;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalProduct;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.ViewUtils;

import java.util.ArrayList;

public class CarOrderDetailAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TerminalOrder> orders;
	/**
	 * Read at construction and read again in each click handler, so a login made after the rows
	 * were built is seen when the user taps.
	 */
	private String userToken;
	
	
	public CarOrderDetailAdapter(Context context) {
		this.context = context;
		this.userToken = new ZlineEditor(context).getExtra(
				"user_first_token", null);
	}

	public void setData(ArrayList<TerminalOrder> datas) {
		this.orders = datas;
	}
	
	@Override
	public int getCount() {
		return orders != null ? 
				orders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click handlers can read this row's views, such as the shown message and
		// phone text.
		final ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_orderdetail_shop_item, null);
			holder = new ViewHolder();
			holder.tvShopName = (TextView) convertView.findViewById(R.id.order_shop_tvname);
			holder.rlCouPonsLayer = (RelativeLayout) convertView.findViewById(R.id.first_layer);
			holder.tvCouPons = (TextView) convertView.findViewById(R.id.order_shop_youhuiinfo);
			holder.rlDeliveryLayer = (RelativeLayout) convertView.findViewById(R.id.shop_delivery_layer);
			holder.tvDeliveryType = (TextView) convertView.findViewById(R.id.order_delivery_type);
			holder.tvDeliveryFee = (TextView) convertView.findViewById(R.id.tv_order_deliveryfee);
			holder.tvDeliveryTime = (TextView) convertView.findViewById(R.id.order_shop_modeinfo);
			holder.rlPhoneLayer = (RelativeLayout) convertView.findViewById(R.id.second_layer);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone_num);
			holder.rlUserMessage = (RelativeLayout) convertView.findViewById(R.id.third_layer);
			holder.tvUserMessage =(TextView) convertView.findViewById(R.id.user_message);
			holder.tvTotalPrice = (TextView) convertView.findViewById(R.id.order_shop_price);
			holder.tvProdNum = (TextView) convertView.findViewById(R.id.order_shop_tvnum);
			holder.lvProduct = (ListView) convertView.findViewById(R.id.order_shop_produce_list);
			holder.tvBottomCouponFee = (TextView) convertView.findViewById(R.id.tv_coupon_fee);
			holder.tvBottomDeliveryFee = (TextView) convertView.findViewById(R.id.tv_delivery_fee);
			holder.tvBottomPackFee = (TextView) convertView.findViewById(R.id.tv_pack_cost);
			holder.tvBottomProdFee = (TextView) convertView.findViewById(R.id.tv_prod_price);
			holder.rlFreeLayer  = (RelativeLayout) convertView.findViewById(R.id.free_layer);
			holder.tvFreePost = (TextView) convertView.findViewById(R.id.freepost_tv);
			holder.ivFreePost = (ImageView) convertView.findViewById(R.id.freepost_iv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final TerminalOrder order = orders.get(position);
		holder.tvShopName.setText(order.getShop().getShopName());
		int prodNum = 0;
		// The item count is the sum of quantities; for example, products with counts 2 and 3 give
		// 5.
		for(TerminalProduct prod : order.getProducts()){
			prodNum += prod.getNum();
		}
		holder.tvProdNum.setText(String.valueOf(prodNum));
		float prodFee = order.getTotalProdPrice();
		float packFee = order.getTotalPackCost();
		float freePostNeed = order.getShop().getFreePost();
		float freePostCut = order.getShop().getCutPost();
		float deliveryFee = order.getDeliveryMethod().getDeliveryFee();
		// Starting total before discounts; for example, products 30, packing 2 and delivery 5 give
		// 37.
		float totalPay = prodFee + packFee + deliveryFee;
		float moneySave = 0;
		int deliveryType= order.getDeliveryMethod().getDeliveryMethodType();
		String deliveryTime = order.getOrderReferInfo().getTranslateTime();
		String userMessage = order.getOrderReferInfo().getMessage();
		String phoneString = order.getDeliveryMethod().getDeliveryPhone();
		holder.tvBottomProdFee.setText("￥" + prodFee);
		holder.tvBottomPackFee.setText("￥" + packFee);
		holder.tvBottomDeliveryFee.setText("￥" + deliveryFee);
		// Types 1 to 3 each get their own label, and any other value leaves the label as it was.
		switch (deliveryType) {
		case 1:
			holder.tvDeliveryType.setText("平台专送");
			break;
		case 2:
			holder.tvDeliveryType.setText("店家配送");
			break;
		case 3:
			holder.tvDeliveryType.setText("客户自提");
			break;
		}
		
		// When Assert.stringAssert accepts the phone text, it is cut at the first backslash and
		// then at the first slash, so "111/222" becomes "111". Otherwise a fixed fallback number
		// is shown.
		if(Assert.stringAssert(phoneString, null)){
			int index = phoneString.indexOf("\\");
			if(index != -1){
				phoneString = phoneString.substring(0, index);
			}
			// only the first of several numbers is shown
			if(phoneString.contains("/")){
				phoneString = phoneString.split("/")[0];
			}
		}else{
			phoneString = "4000000000";
		}
		holder.tvDeliveryTime.setText(deliveryTime);
		holder.tvPhone.setText(phoneString);
		// Shows a single space instead of empty text when no message is accepted. The delivery and
		// message handlers pass this text on as the current message.
		if(Assert.stringAssert(userMessage, "")){
			holder.tvUserMessage.setText(userMessage);
		}else{
			holder.tvUserMessage.setText(" ");
		}
		// Same delivery fee as the bottom breakdown, shown here next to the delivery type.
		holder.tvDeliveryFee.setText("运费￥" + order.getDeliveryMethod().getDeliveryFee());
		float couponFee = order.getOrderReferInfo().getVoucherPrice();
		String couponCode = order.getOrderReferInfo().getVoucherCode();
		// The coupon line shows the code and the voucher price, and is blanked when no code is
		// accepted.
		if(Assert.stringAssert(couponCode, null)){
			holder.tvCouPons.setText("使用优惠券"+couponCode+"优惠￥"+couponFee);
		}else{
			holder.tvCouPons.setText("");
		}
		// The free-post offer is met when products plus packing reach the threshold. The amount
		// taken off is the smaller of the cut and the delivery fee. For example, with threshold
		// 30, cut 3, delivery 5 and 30+2 = 32, 5-3 > 0, so 3 comes off and the total drops from 37
		// to 34; with delivery 2, only 2 comes off.
		if(freePostNeed > 0 && (prodFee + packFee) >= freePostNeed){
			holder.rlFreeLayer.setVisibility(View.VISIBLE);
			holder.ivFreePost.setBackgroundResource(R.drawable.ic_active_discount);
			holder.tvFreePost.setText("满" + freePostNeed + "减" + freePostCut);
			holder.tvFreePost.setTextColor(Color.parseColor("#FF0000"));
			float inApp = deliveryFee-freePostCut;
			totalPay = totalPay - (inApp>0?freePostCut:deliveryFee);
			moneySave = moneySave + (inApp>0?freePostCut:deliveryFee);
		}else if(freePostNeed > 0){
			holder.rlFreeLayer.setVisibility(View.VISIBLE);
			holder.ivFreePost.setBackgroundResource(R.drawable.icn_active_discount_gray);
			holder.tvFreePost.setText("满" + freePostNeed + "减" + freePostCut);
			holder.tvFreePost.setTextColor(Color.parseColor("#979aa0"));
		}else{
			holder.rlFreeLayer.setVisibility(View.GONE);
		}
		// The coupon adds to the same saving; continuing the example, a coupon of 4 makes the
		// total 30 and the saving 7.
		if(couponFee > 0){
			totalPay = totalPay - couponFee;
			moneySave = moneySave + couponFee;
		}
		holder.tvBottomCouponFee.setText("￥"+moneySave);
		// Clamped so a coupon larger than the remaining amount shows zero instead of a negative
		// total.
		totalPay = totalPay > 0?totalPay :0F;
		holder.tvTotalPrice.setText("￥" + totalPay);
		// A fresh product adapter on each bind, so a recycled row lists this shop's products.
		ArrayList<TerminalProduct> products = order.getProducts();
		OrderProductAdapter adapter = new OrderProductAdapter(context,products);
		holder.lvProduct.setAdapter(adapter);
		holder.lvProduct.setVisibility(View.VISIBLE);
		ViewUtils.setListViewHeight(holder.lvProduct);
		
		// Each handler is replaced on every bind and captures this row's order, so it acts on the
		// shop now shown.
		holder.rlCouPonsLayer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userToken = new ZlineEditor(context).getExtra(
						"user_first_token", null);
				
				if(Assert.stringAssert(userToken, null)){
					Shop shop = order.getShop();
					Intent intent = new Intent(context, UserSetVoucherActivity.class);
					intent.putExtra("shop", shop);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, LogInActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		
		holder.rlDeliveryLayer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userToken = new ZlineEditor(context).getExtra(
						"user_first_token", null);
				if(Assert.stringAssert(userToken, null)){
					Shop shop = order.getShop();
					Intent intent = new Intent(context, UserSetTranslations.class);
					Bundle bundle = new Bundle();
					// The message is taken from the row at click time, and may be the single-space
					// placeholder.
					String msg = holder.tvUserMessage.getText().toString();
					bundle.putSerializable("shop", shop);
					bundle.putString("msg", msg);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, LogInActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		
		holder.rlUserMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userToken = new ZlineEditor(context).getExtra(
						"user_first_token", null);
				if(Assert.stringAssert(userToken, null)){
					String message = holder.tvUserMessage.getText().toString();
					Shop shop = order.getShop();
					Intent intent = new Intent(context, UserSetMessageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("shop", shop);
					intent.putExtra("message", message);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, LogInActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});

		
		holder.rlPhoneLayer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dials the number as displayed, that is after the trimming above, not the raw
				// delivery phone.
				Uri uri = Uri.parse("tel:"+holder.tvPhone.getText().toString());  
				Intent intent = new Intent(Intent.ACTION_DIAL,uri);  
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's views, found once at inflation, so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		TextView tvDeliveryType;
		TextView tvPhone;
		TextView tvDeliveryTime;
		TextView tvUserMessage;
		TextView tvBottomCouponFee;
		TextView tvBottomDeliveryFee;
		TextView tvBottomPackFee;
		TextView tvBottomProdFee;
		TextView tvShopName;
		TextView tvCouPons;
		TextView tvDeliveryFee;
		TextView tvTotalPrice;
		TextView tvProdNum;
		TextView tvFreePost;
		ImageView ivFreePost;
		ListView lvProduct;
		RelativeLayout rlCouPonsLayer;
		RelativeLayout rlDeliveryLayer;
		RelativeLayout rlPhoneLayer;
		RelativeLayout rlUserMessage;
		RelativeLayout rlFreeLayer;
	}
}
