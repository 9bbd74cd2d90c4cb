/*
 * Builds the order-confirmation screen for an immediate purchase. It takes a serialized order list
 * from the launching intent, shows the stored receiver name, phone and address, and lists the
 * orders as an always-expanded grouped list. The total comes from the price helpers after gift
 * computation and is passed to the pay-method dialog, which opens only once the receiver and shop
 * checks pass. Results from the address, voucher, message and delivery screens return through
 * onActivityResult. Each result patches the shared orders list at the returned group index,
 * refreshes the adapter and dialog, and recomputes the total when fees change.
 */
package com.pelbevik.consumer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.ImmediatelyBuyOrderAdapter;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.entity.TerminalDeliveryMethod;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalOrderReferences;
import com.pelbevik.consumer.jsonbean.DeliveryMethodBean;
import com.pelbevik.consumer.jsonbean.VoucherBean;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.OrderUtils;
import com.pelbevik.consumer.utils.PriceUtils;
import com.pelbevik.consumer.utils.PromotionUtils;
import com.pelbevik.consumer.view.DialogPopWidget.NormalAlertDialog;
import com.pelbevik.consumer.view.DialogPopWidget.NormalLoadingDialog;
import com.pelbevik.consumer.view.DialogPopWidget.NormalPayMethodDialog;
import com.pelbevik.consumer.view.ZlineExpandableListView;

import java.util.ArrayList;

public class ImmediatelyBuyOrderActivity extends FragmentActivity
{
	private static final String TAG = ImmediatelyBuyOrderActivity.class.getSimpleName();

	private Context context;
	
	private ZlineEditor editor;
	
	private ScrollView svOrders;
	
	private TextView tvPersonName;
	
	private TextView tvPersonNumber;
	
	private TextView tvBuy;
	
	private TextView tvFirstAddr;
	
	private TextView tvSecondAddr;
	
	private TextView tvTotalFee;
	
	private RelativeLayout rlOutLayer;
	
	private ZlineExpandableListView zlvOrder;
	
	private ImmediatelyBuyOrderAdapter orderAdapter;
	
	private NormalAlertDialog alertDialog;
	
	private NormalPayMethodDialog payMethodDialog;
	
	private NormalLoadingDialog loadingDialog;
	
	/**
	 * Shared by the adapter, the pay dialog and the price helpers; the groupPosition extras in
	 * onActivityResult index into this list.
	 */
	private ArrayList<TerminalOrder> orders;
	
	/**
	 * Written only by initDatas and pushed into payMethodDialog each time, so the dialog sees the
	 * total after each voucher or delivery change.
	 */
	private float orderFee;
	
	/**
	 * Request codes that onActivityResult switches on; of these, only REQUEST_ADDR is started in
	 * this class.
	 */
	public static final int REQUEST_VOUCHER = 100;
	public static final int REQUEST_ADDR = 101;
	public static final int REQUEST_MSG = 102;
	public static final int REQUEST_DELIVERY = 103;

	/**
	 * Built with no Looper, so it runs on the thread that constructs the activity. Any message
	 * rebuilds the list, since msg.what is never read.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			loadingDialog.dismiss();
			// The adapter is created here, about 500 ms after viewInit, not in onCreate; until
			// then orderAdapter is null.
			orderAdapter = new ImmediatelyBuyOrderAdapter(context);
			zlvOrder.setAdapter(orderAdapter);
			orderAdapter.setOrders(orders);
			//展开列表
			for (int i = 0; i < orderAdapter.getGroupCount(); i++)
			{
				zlvOrder.expandGroup(i);
			}
			orderAdapter.notifyDataSetChanged();
			// Expanding groups changes the list height inside the scroll view, so the view is
			// moved back to the top.
			svOrders.smoothScrollTo(0,0);
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = this;

		editor = new ZlineEditor(context);

		// May be null if the extra is absent; onResume then closes the screen.
		orders = (ArrayList<TerminalOrder>) getIntent().getSerializableExtra("orders");

		setContentView(R.layout.activity_immediately_buy);

		viewInit();
	}

	private void viewInit()
	{
		tvPersonName = (TextView) findViewById(R.id.tv_person_name);
		// Each stored value is shown only when Assert.stringAssert accepts it; otherwise the
		// layout's own text stays. isNeedPreparation later compares that text against placeholder
		// strings.
		if (Assert.stringAssert(editor.getExtra("receiver_name", null), null))
		{
			tvPersonName.setText(editor.getExtra("receiver_name", null));
		}

		tvPersonNumber = (TextView) findViewById(R.id.tv_person_number);
		if (Assert.stringAssert(editor.getExtra("receiver_phone", null), null))
		{
			tvPersonNumber.setText(editor.getExtra("receiver_phone", null));
		}

		tvBuy = (TextView) findViewById(R.id.order_shop_gotopay);
		tvTotalFee = (TextView) findViewById(R.id.tv_od_total_cost);
		svOrders = (ScrollView) findViewById(R.id.sv_orders);
		zlvOrder = (ZlineExpandableListView) findViewById(R.id.elv_orders);
		zlvOrder.setGroupIndicator(null);

		tvFirstAddr = (TextView) findViewById(R.id.tv_first_addr);
		if (Assert.stringAssert(editor.getExtra("pre_addr", null), null))
		{
			tvFirstAddr.setText(editor.getExtra("pre_addr", null));
		}

		tvSecondAddr = (TextView) findViewById(R.id.tv_second_addr);
		if (Assert.stringAssert(editor.getExtra("detail_addr", null), null))
		{
			tvSecondAddr.setText(editor.getExtra("detail_addr", null));
		}

		rlOutLayer = (RelativeLayout) findViewById(R.id.rl_out_layer);
		payMethodDialog = new NormalPayMethodDialog(context, rlOutLayer);
		
		//加载中的Dialog
		loadingDialog = new NormalLoadingDialog(context);
		loadingDialog.setMessage("正在加载...");
		loadingDialog.show();
		
		//延时加载数据
		myHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				myHandler.sendEmptyMessage(1);
			}
		}, 500);
		
		
		//提示Dialog
		alertDialog = new NormalAlertDialog(context);
		alertDialog.setCancelGone();
		alertDialog.setConfirmContent("知道了");

		clickActionInit();

		initDatas();
	}

	private void clickActionInit()
	{
		// Returning true consumes group clicks, so the groups expanded by the handler can never be
		// collapsed.
		zlvOrder.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id)
			{
				return true;
			}
		});
		
		//DialogConfirm响应事件
		alertDialog.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener()
		{	
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
			}
		});

	}

	/**
	 * giftsCompute gets the list before the fee is read from it. This runs again on the same list
	 * after each voucher or delivery change.
	 */
	private void initDatas()
	{
		//计算赠品
		PromotionUtils.giftsCompute(orders);
		//计算金额
		orderFee = PriceUtils.getOrdersActureFee(orders);
		// The float is joined as text, so a fee of 12.5f gives "￥12.5" before priceSubByPoint
		// formats it.
		tvTotalFee.setText(PriceUtils.priceSubByPoint("￥" + orderFee));
		//将订单金额传递给支付Dialog
		payMethodDialog.setOrderFee(orderFee);
	}

	/**
	 * Returns true only when every check passes; the first failing check shows its message and
	 * returns false. Receiver checks read the on-screen text, not the editor, so address-screen
	 * results count even though they are never saved.
	 */
	private boolean isNeedPreparation()
	{
		boolean isNeedPreparation = false;
		if (!Assert.stringAssert(tvPersonName.getText().toString(), "姓名"))
		{
			alertDialog.setMessageContent("请设置收货人姓名...");
			alertDialog.show();
		}else if (!Assert.stringAssert(tvPersonNumber.getText().toString(), "联系方式"))
		{
			alertDialog.setMessageContent("请设置收货人联系方式...");
			alertDialog.show();
		}else if (!Assert.stringAssert(tvSecondAddr.getText().toString(),
				"请手动输入详细地址"))
		{
			alertDialog.setMessageContent("请设置收货详细地址...");
			alertDialog.show();
		}else
		{
			// A missing "msg" entry becomes the text "null" through String.valueOf, not a null
			// reference.
			String msg = String.valueOf(OrderUtils.getShopsNotoBeginMoney(orders).get("msg"));
			if (Assert.stringAssert(msg, null))
			{
				alertDialog.setMessageContent(msg);
				alertDialog.show();
				//DialogConfirm响应事件
				alertDialog.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener()
				{	
					@Override
					public void onClick(View v)
					{
						alertDialog.dismiss();
					}
				});
				
				return isNeedPreparation;
			}

			msg = String.valueOf(OrderUtils.getShopsNoinBusiness(orders).get("msg"));
			if (Assert.stringAssert(msg, null))
			{
				alertDialog.setMessageContent(msg);
				alertDialog.show();
				//DialogConfirm响应事件
				alertDialog.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener()
				{	
					@Override
					public void onClick(View v)
					{
						alertDialog.dismiss();
					}
				});
				
				return isNeedPreparation;
			}
			// Reached only after both shop checks produce no accepted message.
			isNeedPreparation = true;
		}
		
		return isNeedPreparation;
	}

	/**
	 * Dispatches by view id; ids not listed do nothing.
	 */
	public void clickAction(View v)
	{
		switch (v.getId())
		{
		case R.id.rl_od_back:
			finish();
			break;
		case R.id.rl_custom_address:
			// Without a stored token, the login screen opens without a request code, so no address
			// result comes back from that path.
			String userToken = editor.getExtra("user_first_token", null);
			if (Assert.stringAssert(userToken, null))
			{
				Intent intent = new Intent(context,
						ImmediatelyBuyAddressActivity.class);
				startActivityForResult(intent, REQUEST_ADDR);
			} else
			{
				Intent intent = new Intent(context, LogInActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.order_shop_gotopay:
			// The orders are handed to the dialog again just before showing it, so it holds the
			// latest per-order edits.
			if (isNeedPreparation())
			{
				payMethodDialog.setOrders(orders);
				payMethodDialog.show();
			}
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so start and end pair
		// up.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("CarOrderDetailActivity");
		
		// A null or empty order list means this screen has nothing to show, so it closes. When
		// Global.WeChatPay is 1 (no WeChat result came back) it also opens the success screen with
		// the stored order code and isPay 0, and clears the flag.
		if (!Assert.listAssert(orders))
		{
			// finish only marks the activity to close; the lines below still run, so the success
			// screen is started after it.
			finish();
			
			if (Global.WeChatPay == 1)
			{
				Global.WeChatPay = 0;
				Intent intent = new Intent(context, OrderSuccessActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderCode", Global.ORDER_CODE_TEMP);
				bundle.putInt("isPay", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("CarOrderDetailActivity");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK is handled; a cancelled child screen leaves orders and views unchanged.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case REQUEST_VOUCHER:// 用于接收更改优惠券信息的变化
				// A missing extra defaults to 0, so the first order would be patched.
				int groupPosition = data.getIntExtra("groupPosition", 0);
				// childPosition is read and discarded; each change applies to a whole order.
				data.getIntExtra("childPosition", 0);
				VoucherBean voucher = (VoucherBean) data
						.getSerializableExtra("voucher");
				// The voucher amount is stored on the order's reference info; initDatas below
				// recomputes the total from it.
				orders.get(groupPosition).getOrderReferInfo().setVoucherPrice(voucher.getCash());
				orders.get(groupPosition).getOrderReferInfo().setVoucherCode(voucher.getVoucherCode());
				orderAdapter.notifyDataSetChanged();
				//重新为dialog设置数据
				payMethodDialog.setOrders(orders);
				//重新计算金额
				initDatas();
				break;
				
			// Updates only the TextViews; the editor keeps its old values, but isNeedPreparation
			// reads these views.
			case REQUEST_ADDR:// 用于接收地址信息的修改
				String preAddr = data.getStringExtra("pre_addr");
				tvFirstAddr.setText(preAddr);
				String detailAddr = data.getStringExtra("detail_addr");
				tvSecondAddr.setText(detailAddr);
				String receiverName = data.getStringExtra("receiver_name");
				tvPersonName.setText(receiverName);
				String receiverPhone = data.getStringExtra("receiver_phone");
				tvPersonNumber.setText(receiverPhone);
				break;
				
			// A message does not change the fee, so initDatas is not called here.
			case REQUEST_MSG:// 用于接收订单留言
				int groupPosition1 = data.getIntExtra("groupPosition", 0);
				data.getIntExtra("childPosition", 0);
				String msg = data.getStringExtra("msg");
				orders.get(groupPosition1).getOrderReferInfo().setMessage(msg);
				orderAdapter.notifyDataSetChanged();
				//重新为dialog设置数据
				payMethodDialog.setOrders(orders);
				break;
				
			case REQUEST_DELIVERY:// 用于接受配送方式数据
				int groupPosition2 = data.getIntExtra("groupPosition", 0);
				data.getIntExtra("childPosition", 0);
				DeliveryMethodBean delivery = (DeliveryMethodBean) data
						.getSerializableExtra("delivery");
				// A new delivery object replaces the order's previous one rather than editing it,
				// copying the five fields from the returned bean.
				TerminalDeliveryMethod orderDelivery = new TerminalDeliveryMethod();
				orderDelivery.setDeliveryFee(delivery.getDeliveryFee());
				orderDelivery.setBeginMoney(delivery.getBeginMon());
				orderDelivery.setDeliveryMethodType(delivery.getDeType());
				orderDelivery.setDeliveryPhone(delivery.getDeliveryPhone());
				orderDelivery.setDeliveryMethodId(delivery.getDeliveryMethodId());
				
				String detailTime = data.getStringExtra("detailTime");
				orders.get(groupPosition2).getOrderReferInfo().setTranslateTime(detailTime);
				orders.get(groupPosition2).setDeliveryMethod(orderDelivery);
				orderAdapter.notifyDataSetChanged();
				//用于处理优惠券选择与配送方式的冲突
				TerminalOrderReferences orderReferences = orders.get(groupPosition2).getOrderReferInfo();
				// Delivery type 2 cannot be combined with a voucher. Only the voucher is cleared; the
				// message and the delivery time stored just above stay.
				if (delivery.getDeType() == 2 && orderReferences.getVoucherPrice() > 0)
				{
					orderReferences.setVoucherCode(null);
					orderReferences.setVoucherPrice(0);
					
					// A local alert is used so the shared alertDialog and its text stay untouched.
					final NormalAlertDialog alertDialog = new NormalAlertDialog(
							context);
					alertDialog.setMessageContent("亲，您选择了店家配送，系统自动帮您取消了您的抵用券！");
					alertDialog.setCancelGone();
					alertDialog.setConfirmContent("知道了");
					//DialogConfirm响应事件
					alertDialog.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener()
					{	
						@Override
						public void onClick(View v)
						{
							alertDialog.dismiss();
						}
					});
					
					alertDialog.show();
				}
				//重新为dialog设置数据
				payMethodDialog.setOrders(orders);
				//重新计算金额
				initDatas();
				break;
			}
		}
		// Called for every result, including non-OK ones.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
