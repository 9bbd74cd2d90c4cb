/*
 * Fills one list row per order, with a row layout that shows either a pending-payment block or a
 * three-step progress bar. The payment block appears when payment method is 1 and online pay
 * status is 0; otherwise the bar shows the confirm, shipping and arrival times. Callers must call
 * setData, and should call setFetcher and setParentHandler, before the list asks for views. Each
 * row also builds a nested product list whose item clicks open MyOrderDetailActivity. Tapping the
 * price sends a message to the parent handler.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.MyOrderDetailActivity;
import com.pelbevik.consumer.jsonbean.OrderBean;
import com.pelbevik.consumer.third.bitmapfun.ImageFetcher;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.PriceUtils;
import com.pelbevik.consumer.utils.ViewFindUtils;
import com.pelbevik.consumer.view.ExpandbleListView;

import java.util.ArrayList;
import java.util.List;

public class HandleOrderAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied, so addElements changes the caller's list too.
	 */
	private List<OrderBean> list;
	/**
	 * Gets message 101 when the price in a pending-payment row is tapped; it must be set before
	 * any tap happens, or the click dereferences null.
	 */
	private Handler parentHandler;
	private ImageFetcher fetcher;
	/**
	 * Replaced on every getView call, so it only ever refers to the adapter of the most recently
	 * bound row.
	 */
	private MyOrderDetailListAdapter adapter;

	// 构造器
	public HandleOrderAdapter(Context context) {
		this.context = context;
	}

	// 设置Adapter数据源
	public void setData(List<OrderBean> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused as they are, so every widget whose look depends on the order
		// must be set on both branches below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.handle_order_list, null);
		}
		// 订单ID
		TextView tvOrderCode = ViewFindUtils.hold(convertView, R.id.tv_order_code);
		// 商店名字
		TextView tvShopName = ViewFindUtils.hold(convertView, R.id.tv_shop_name);
		// 商品列表
		ExpandbleListView productOrderLv = ViewFindUtils.hold(convertView, R.id.lv_order_product);
		// 订单衔接布局
		RelativeLayout rlOrderProcess = ViewFindUtils.hold(convertView, R.id.rl_order_process);
		// 商家接单
		TextView tvShopAccept = ViewFindUtils.hold(convertView, R.id.tv_shop_accept);
		// 接单时间
		TextView tvShopAcceptTime = ViewFindUtils.hold(convertView, R.id.tv_jiedan_time);
		// 取货
		TextView tvPickUp = ViewFindUtils.hold(convertView, R.id.tv_pickup);
		// 送货时间
		TextView tvPickUpTime = ViewFindUtils.hold(convertView, R.id.tv_get_goods_time);
		// 收货
		TextView tvPersonAccept = ViewFindUtils.hold(convertView, R.id.tv_person_accept);
		// 收货时间
		TextView tvPersonAcceptTime = ViewFindUtils.hold(convertView, R.id.tv_shop_receive_time);
		// 钱的衔接布局
		RelativeLayout rlOrderStatus = ViewFindUtils.hold(convertView, R.id.rl_order_time);
		// 订单价格
		TextView tvOrderPrice = ViewFindUtils.hold(convertView, R.id.tv_order_price);
		// 状态
		TextView tvStatus = ViewFindUtils.hold(convertView, R.id.tv_order_state);

		// 左图片线
		ImageView ivLeftLine = ViewFindUtils.hold(convertView, R.id.iv_line_left);
		// 右图片线
		ImageView ivRightLine = ViewFindUtils.hold(convertView, R.id.iv_line_right);
		// 商家接单
		TextView tvShopperConfirm = ViewFindUtils.hold(convertView, R.id.tv_shopper_confirm);
		// 小哥/商家  取货
		TextView tvOrderGet = ViewFindUtils.hold(convertView, R.id.tv_ship_confirm);
		// 等待收货/商品送达
		TextView tvUserGet = ViewFindUtils.hold(convertView, R.id.tv_get_confirm);
		// 进度条颜色
		Drawable drLeftLine = context.getResources().getDrawable(R.drawable.line_personalorder_progressline_left);
		Drawable drRightLine = context.getResources().getDrawable(R.drawable.line_personalorder_progressline_right);
		Drawable drGrey = context.getResources().getDrawable(R.drawable.line_personalorder_progressline_normal);

		final OrderBean order = list.get(position);
		
		tvOrderCode.setText(order.getOrderCode());
			
		// Both progress lines are reset to grey first, because a recycled row may still show
		// coloured lines from an earlier order that got further along.
		ivRightLine.setImageDrawable(drGrey);
		ivLeftLine.setImageDrawable(drGrey);
		
		// 判断支付方式和支付状态
		int payMethod = order.getOrderPaymentMethod();
		int onlinePayStatus = order.getOnlinePayStatus();
		
		// Only this exact pair of values shows the payment block; every other combination falls
		// through to the progress bar.
		if (payMethod == 1 && onlinePayStatus == 0) {
			// 显示订单收款的进度
			rlOrderStatus.setVisibility(View.VISIBLE);
			// 隐藏订单状态进度栏
			rlOrderProcess.setVisibility(View.GONE);
			// A used-account amount above zero picks the partial-payment text; zero or less picks
			// the unpaid text.
			if (order.getOrderPaymentUsedAccount() > 0) {// 说明部分支付
				tvStatus.setText("状态 未完成付款");
			} else { // 未支付
				tvStatus.setText("状态 等待付款");
			}
			tvOrderPrice.setText("￥" + PriceUtils.priceSubByPoint(order.getShouldPay() + ""));
			tvOrderPrice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 101;
					/**
					 * @param order.getOrderCode();
					 *            //获取订单号
					 * @param order.getShouldPay(); //获取订单应支付的金额
					 * @param order.getOrderPaymentUsedAccount();
					 *            //获取部分支付的时候已经支付的金额
					 */
					String objStr = order.getOrderCode() + "###" + order.getShouldPay() + "###"
							+ order.getOrderPaymentUsedAccount();
					msg.obj = objStr;
					parentHandler.sendMessage(msg);
				}
			});

		} else { // 非在线支付 或者 已完成支付订单
			// 商家确认订单
			if (!Assert.stringAssert(order.getOrderConfirmTime(), null)) { // 时间==null
				tvShopAccept.setBackgroundResource(R.drawable.icn_personalorder_orders_normal);
				tvShopAcceptTime.setText("...");
				tvShopAcceptTime.setTextColor(Color.parseColor("#383a3e"));
				tvShopperConfirm.setText("等待商家接单");

			} else { // 不为空
				tvShopAccept.setBackgroundResource(R.drawable.icn_personalorder_orders_sel);
				String confirmTime = order.getOrderConfirmTime();
				// Keeps the five characters at indices 11 through 15, so the stored time string
				// must be at least 16 characters long or substring throws.
				confirmTime = confirmTime.substring(11, 16);
				tvShopAcceptTime.setText(confirmTime);
				// 设置接单时间颜色
				tvShopAcceptTime.setTextColor(Color.parseColor("#fd9491"));
				tvShopperConfirm.setText("商家接单");
			}
			
			
			// 小哥 取货
			if (!Assert.stringAssert(order.getOrderShippingTime(), null)) { // 时间==null
				tvPickUp.setBackgroundResource(R.drawable.icn_personalorder_pickup_normal);
				tvPickUpTime.setText("...");
				tvPickUpTime.setTextColor(Color.parseColor("#383a3e"));
				// Delivery methods other than 1 or 2 leave this label with whatever text the
				// recycled row already held.
				if(order.getDeliveryMethod()==1){
					tvOrderGet.setText("等待小哥取货");
				}else if(order.getDeliveryMethod()==2){
					tvOrderGet.setText("等单商家送货");
				}
			} else { // 不为空
				tvPickUp.setBackgroundResource(R.drawable.icn_personalorder_pickup_sel);
				String pickUpTime = order.getOrderShippingTime();
				pickUpTime = pickUpTime.substring(11, 16);
				tvPickUpTime.setText(pickUpTime);
				tvPickUpTime.setTextColor(Color.parseColor("#7B84f2"));
				// 进度条变色
				ivLeftLine.setImageDrawable(drLeftLine);
				if(order.getDeliveryMethod()==1){
					tvOrderGet.setText("小哥开始送货");
				}else{
					tvOrderGet.setText("商家开始送货");
				}
				
				
			}

			// 收货 --在订单流程图标为“订单完成”
			if (!Assert.stringAssert(order.getOrderArrivedTime(), null)) { // 时间==null
				tvPersonAccept.setBackgroundResource(R.drawable.icn_personalorder_receipt_normal);
				tvPersonAcceptTime.setText("...");
				tvPersonAcceptTime.setTextColor(Color.parseColor("#383a3e"));
				tvUserGet.setText("等待收货");
			} else { // 不为空
				tvPersonAccept.setBackgroundResource(R.drawable.icn_personalorder_receipt_sel);
				String arrivedTime = order.getOrderArrivedTime();
				arrivedTime = arrivedTime.substring(11, 16);
				tvPersonAcceptTime.setText(arrivedTime);
				tvPersonAcceptTime.setTextColor(Color.parseColor("#4fd299"));
				tvUserGet.setText("商品送达");
				// 左右线全设为颜色
				ivRightLine.setImageDrawable(drRightLine);
				ivLeftLine.setImageDrawable(drLeftLine);
			}
			// 隐藏收款进度
			rlOrderStatus.setVisibility(View.GONE);
			// 显示订单流转进度
			rlOrderProcess.setVisibility(View.VISIBLE);
		}
		// 设置商品适配器
		ArrayList<OrderBean> datas = new ArrayList<OrderBean>();
		// If the order has child orders, those fill the product list; otherwise the order itself
		// is its single entry.
		if (Assert.listAssert(order.getSonOrderList())) {
			datas = (ArrayList<OrderBean>) order.getSonOrderList();
		} else {
			datas.add(order);
		}
		// A fresh adapter is built on every bind, and it gets the fetcher that was current at that
		// moment.
		adapter = new MyOrderDetailListAdapter(context, datas);
		adapter.setImageFetcher(fetcher);
		productOrderLv.setAdapter(adapter);

		// 设置点击事件
		productOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				intent.setClass(context, MyOrderDetailActivity.class);
				// The outer order is passed whichever product row was tapped, so every row in the
				// nested list opens the same detail screen.
				intent.putExtra("order", order);
				// The context may not be an Activity, and starting an activity from a non-Activity
				// context needs this flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}



	public void setFetcher(ImageFetcher fetcher) {
		this.fetcher = fetcher;
	}


	public void addElements(ArrayList<OrderBean> datas) {
		// Needs setData to have been given a mutable list first; the caller must then call
		// notifyDataSetChanged for new rows to appear.
		list.addAll(datas);
	}


	public void setParentHandler(Handler handler) {
		this.parentHandler = handler;
	}

	@Override
	public int getCount() {
		// Falls back to zero when Assert.listAssert rejects the list, so a missing list makes the
		// list view empty and getView is never called.
		return Assert.listAssert(list)?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the OrderBean at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
