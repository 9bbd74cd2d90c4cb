/*
 * Builds one detail card per OrderBean. Each card holds the shop name, the item total, a
 * delivery-time sentence chosen by booking type and order status, the delivery method, a shortened
 * shop phone, the user's remark and a fee breakdown. Coupon and voucher lines appear only when
 * their amounts are positive. setData must supply the orders before the list draws, since the
 * constructor leaves them null and getCount reports that as zero rows. Each card nests a new
 * MyOrderDetailShopAdapter over the order's item list and wires the phone row to open the dialer
 * with the number shown.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.jsonbean.OrderBean;
import com.pelbevik.consumer.jsonbean.OrderItemBean;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.PriceUtils;
import com.pelbevik.consumer.view.ExpandbleListView;

import java.util.ArrayList;

/**
 * 订单详情页面的适配器
 */
public class MyOrderDetailAdapter extends BaseAdapter {

	private ArrayList<OrderBean> orders;
	private Context context;

	public MyOrderDetailAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the list without copying and does not notify observers, so the owner must call
	 * notifyDataSetChanged after changing it.
	 */
	public void setData(ArrayList<OrderBean> orders) {
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders != null ? orders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Always null, so AdapterView.getItemAtPosition yields null for this adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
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
			holder.tvUserMessage = (TextView) convertView.findViewById(R.id.user_message);
			holder.tvTotalPrice = (TextView) convertView.findViewById(R.id.order_shop_price);
			holder.tvProdNum = (TextView) convertView.findViewById(R.id.order_shop_tvnum);

			holder.lvProduct = (ExpandbleListView) convertView.findViewById(R.id.order_shop_produce_list);
			holder.tvBottomShopCouponFee = (TextView) convertView.findViewById(R.id.tv_coupon_fee);
			holder.tvBottomDeliveryFee = (TextView) convertView.findViewById(R.id.tv_delivery_fee);
			holder.tvBottomPackCost = (TextView) convertView.findViewById(R.id.tv_pack_cost);
			holder.tvBottomProdPrice = (TextView) convertView.findViewById(R.id.tv_prod_price);
			holder.tvBottomPlatformCouponFee = (TextView) convertView.findViewById(R.id.tv_platform_couponfee);
			holder.tvBottomVoucher = (TextView) convertView.findViewById(R.id.tv_voucher_fee);
			holder.tvBottomPlatformCouponName = (TextView) convertView.findViewById(R.id.tv_platformcoupon_name);
			holder.tvBottomShopCouponName = (TextView) convertView.findViewById(R.id.tv_shopcoupon_name);
			holder.tvBottomVoucherName = (TextView) convertView.findViewById(R.id.tv_order_voucher);
			holder.tvFreePost = (TextView) convertView.findViewById(R.id.freepost_tv);
			holder.ivFreePost = (ImageView) convertView.findViewById(R.id.freepost_iv);
			holder.freeLayer = (RelativeLayout) convertView.findViewById(R.id.free_layer);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderBean order = orders.get(position);

		holder.tvShopName.setText(order.getShopName());

		// This list and products below are the same getOrderItemList result. Both casts throw
		// ClassCastException unless it is an ArrayList.
		ArrayList<OrderItemBean> itemBean = (ArrayList<OrderItemBean>) order.getOrderItemList();

		int count = 0;
		for (OrderItemBean temp : itemBean) {
			count += temp.getItemCount();
		}
		// The sum of quantities, so lines with counts 1 and 4 show 5.
		holder.tvProdNum.setText(String.valueOf(count));

		ArrayList<OrderItemBean> products = (ArrayList<OrderItemBean>) order.getOrderItemList();

		final float deliveryFee = order.getOrderDeliveryCost();
		final float totalPrice = order.getOrderActualFee();

		// Packaging cost is shown as a fixed note that it is already included in the goods amount,
		// not as a number.
		holder.tvBottomPackCost.setText("已计入商品金额");

		final float orderVoucher = order.getOrderPaymentVoucher();
		final int orderBookingType = order.getOrderBookingType();
		final int orderStatus = order.getOrderStatus();
		final int deliveryType = order.getDeliveryMethod();
		final int deliveryTime = order.getDeliveryTime();
		final String orderEstimatedArrivedTime = order.getOrderEstimatedArrivedTime();
		final String expectedReceiveDate = order.getExpectedReceiveDate();
		final String userMessage = order.getUserRemark();
		String deliveryPhone = order.getDeliveryPhone();
		// Stays empty when no branch below matches, such as a booking type other than 0 or 1, or
		// an immediate order with status 6. The delivery-time view then shows blank.
		StringBuffer deliveryInfo = new StringBuffer();
		switch (orderBookingType) {
		case 0:
			// 即时送餐
			if (orderStatus == 0) {
				// An immediate order with status 0 and deliveryTime 30 yields '即时送餐 预计30分钟送达'.
				deliveryInfo.append("即时送餐");
				deliveryInfo.append(" 预计");
				deliveryInfo.append(deliveryTime);
				deliveryInfo.append("分钟送达");
			} else if (orderStatus > 0 && orderStatus < 5) {
				// Statuses 1 to 4 show the estimated arrival time with every 'T' replaced by a
				// space. When Assert.stringAssert returns false, nothing is appended.
				if (Assert.stringAssert(orderEstimatedArrivedTime, null)) {
					deliveryInfo.append(" 预计");
					deliveryInfo.append(orderEstimatedArrivedTime.replace("T", " "));
					deliveryInfo.append("送达");
				}
			} else if (orderStatus == 5) {
				deliveryInfo.append("即时送餐  已送达");
			} else if (orderStatus == 7) {
				deliveryInfo.append("即时送餐  已取消");
			}
			break;

		case 1:
			// 预约单
			if (orderStatus >= 0 && orderStatus < 5 || orderStatus == 9) {
				// Booking orders with status 0 to 4 or 9 show '预约', then the date part and time
				// period if the expected date passes Assert.stringAssert, then '送达'.
				deliveryInfo.append("预约");
				if (Assert.stringAssert(expectedReceiveDate, null)) {
					// substring(0, 10) needs at least ten characters, and
					// getExpectedReceiveTimePeriod must be a valid index into
					// Global.TIME_DIVITION, or this throws.
					String date = expectedReceiveDate.substring(0, 10);
					deliveryInfo.append(date);
					deliveryInfo.append(" ");
					deliveryInfo.append(Global.TIME_DIVITION[order.getExpectedReceiveTimePeriod()]);
				}
				deliveryInfo.append("送达");
			} else if (orderStatus == 5) {
				deliveryInfo.append("预约单  已送达");
			} else if (orderStatus == 7) {
				deliveryInfo.append("预约单  已取消");
			}
			break;
		}

		// 设置配送方式
		switch (deliveryType) {
		// For other method values no text is set, so a recycled view keeps what it showed for its
		// previous order.
		case 1:
			holder.tvDeliveryType.setText("速达专送");
			break;
		case 2:
			holder.tvDeliveryType.setText("店家配送");
			break;
		case 3:
			holder.tvDeliveryType.setText("客户自提");
			break;
		}

		// 商家电话，只取第一个号码
		if (Assert.stringAssert(deliveryPhone, null)) {
			// The literal is a single backslash. The number is cut before it, then before the
			// first '/', so '111/222' becomes '111'.
			int index = deliveryPhone.indexOf("\\");
			if (index != -1) {
				deliveryPhone = deliveryPhone.substring(0, index);
			}

			if (deliveryPhone.contains("/")) {
				deliveryPhone = deliveryPhone.split("/")[0];
			}
		} else {
			// When Assert.stringAssert does not accept the phone string, a fixed fallback number
			// is shown instead.
			deliveryPhone = "4000000000";
		}

		// 配送时间
		holder.tvDeliveryTime.setText(deliveryInfo);

		// 商家联系电话
		holder.tvPhone.setText(deliveryPhone);

		holder.tvUserMessage.setText(userMessage);

		// 使用优惠券
		if (orderVoucher > 0) {
			// Float concatenation prints at least one decimal, so a voucher of 5 shows
			// '使用优惠券,优惠￥5.0'.
			holder.tvCouPons.setText("使用优惠券,优惠￥" + orderVoucher);
		} else {
			holder.tvCouPons.setText("未使用优惠券");
		}

		float shopCouponFee = order.getShopCoupon();
		float platformCouponFee = order.getPlatformCoupon();
		float totalProdPrice = order.getGoodAmount();
		// Holds the same value as orderVoucher. This copy drives the bottom voucher line, while
		// orderVoucher drives the summary text above.
		float voucherFee = order.getOrderPaymentVoucher();
		float orderPerferentialAmount = order.getOrderPerferentialAmount();

		// Any positive preferential amount shows the free-post layer with its text view emptied;
		// zero or less hides it.
		if (orderPerferentialAmount > 0) {
			holder.freeLayer.setVisibility(View.VISIBLE);
			holder.tvFreePost.setText("");
		} else {
			holder.freeLayer.setVisibility(View.GONE);
		}

		holder.tvBottomDeliveryFee.setText("+￥" + deliveryFee);
		// Only the actual paid fee passes through PriceUtils.priceSubByPoint. The other amounts
		// print raw floats with a '+￥' or '-￥' prefix.
		holder.tvTotalPrice.setText(PriceUtils.priceSubByPoint(String.valueOf(totalPrice)));
		holder.tvBottomProdPrice.setText("+￥" + totalProdPrice);
		// Each discount line shows its name and amount only when the amount is positive: a shop
		// coupon of 3 shows '-￥3.0'. Zero or negative hides both views.
		if (shopCouponFee > 0) {
			holder.tvBottomShopCouponFee.setVisibility(View.VISIBLE);
			holder.tvBottomShopCouponName.setVisibility(View.VISIBLE);
			holder.tvBottomShopCouponFee.setText("-￥" + shopCouponFee);
		} else {
			holder.tvBottomShopCouponFee.setVisibility(View.GONE);
			holder.tvBottomShopCouponName.setVisibility(View.GONE);
		}

		if (platformCouponFee > 0) {
			holder.tvBottomPlatformCouponFee.setVisibility(View.VISIBLE);
			holder.tvBottomPlatformCouponName.setVisibility(View.VISIBLE);
			holder.tvBottomPlatformCouponFee.setText("-￥" + platformCouponFee);
		} else {
			holder.tvBottomPlatformCouponFee.setVisibility(View.GONE);
			holder.tvBottomPlatformCouponName.setVisibility(View.GONE);
		}

		if (voucherFee > 0) {
			holder.tvBottomVoucherName.setVisibility(View.VISIBLE);
			holder.tvBottomVoucher.setVisibility(View.VISIBLE);
			holder.tvBottomVoucher.setText("-￥" + voucherFee);
		} else {
			holder.tvBottomVoucherName.setVisibility(View.GONE);
			holder.tvBottomVoucher.setVisibility(View.GONE);
		}

		// A new nested adapter is built on every bind, so a recycled card always lists this
		// order's own items.
		MyOrderDetailShopAdapter productAdapter = new MyOrderDetailShopAdapter(context, products);
		holder.lvProduct.setAdapter(productAdapter);
		holder.lvProduct.setVisibility(View.VISIBLE);
		holder.tvDeliveryFee.setText("运费￥" + deliveryFee);

		// Copied into a final local so the anonymous listener can capture it. The listener reads
		// the phone text at click time, which is the number set for this row.
		final ViewHolder finalHolder = holder;
		holder.rlPhoneLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:" + finalHolder.tvPhone.getText().toString());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				// Android requires NEW_TASK when startActivity is called from a Context that is
				// not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tvShopName;// 商家名称

		RelativeLayout rlCouPonsLayer;
		TextView tvCouPons;// 优惠券文本信息
		RelativeLayout rlDeliveryLayer;// 配送信息布局
		TextView tvDeliveryType;// 配送方式
		TextView tvDeliveryFee;// 配送费
		TextView tvDeliveryTime;// 配送时间描述

		RelativeLayout rlPhoneLayer;// 电话布局
		TextView tvPhone;// 商家电话

		RelativeLayout rlUserMessage;
		TextView tvUserMessage;// 客户留言备注
		TextView tvTotalPrice;// 订单实付金额

		TextView tvProdNum;// 商品份数
		ExpandbleListView lvProduct;// 商品列表

		TextView tvBottomShopCouponName;// 店铺优惠券名称
		TextView tvBottomShopCouponFee;// 店铺优惠券费用
		TextView tvBottomPlatformCouponName;// 平台优惠券名称
		TextView tvBottomPlatformCouponFee;// 平台优惠券费用
		TextView tvBottomVoucherName;// 代金券名称
		TextView tvBottomVoucher;// 代金券金额
		TextView tvBottomDeliveryFee;// 配送费
		TextView tvBottomProdPrice;// 商品总价
		TextView tvBottomPackCost;// 打包费用

		TextView tvFreePost;// 包邮商品名称
		ImageView ivFreePost;// 包邮
		RelativeLayout freeLayer; // 包邮信息
	}

}
