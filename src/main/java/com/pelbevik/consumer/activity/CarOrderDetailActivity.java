/*
 * Builds the checkout summary for cart orders. On every resume it loads orders from the local
 * SQLite store on a single background thread, keeps only selected shops and their selected
 * products, and sums a payable total per shop. It then posts VIEW_INIT to the main-thread handler,
 * which fills the list, the total and the receiver fields. The orders list and totalPrice are
 * written on the worker thread and read on the main thread only after that message. Tapping pay
 * checks that the receiver fields no longer show placeholder text and that no shop still needs a
 * booking time, then opens the pay-method dialog.
 */
package com.pelbevik.consumer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.CarOrderDetailAdapter;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.dao.ZlineSqlite;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalProduct;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.view.DialogPopWidget.NormalAlertDialog;
import com.pelbevik.consumer.view.DialogPopWidget.NormalPayMethodDialog;
import com.pelbevik.consumer.view.ExpandbleListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CarOrderDetailActivity extends FragmentActivity implements View.OnClickListener {

	private RelativeLayout rlCustomAddress;
	private TextView tvNameText;
	private TextView tvPersonPhone;
	private TextView tvPreAddr;
	private TextView tvDetailAddr;
	private ProgressBar pbLoading;
	private RelativeLayout rlPersonLayer;
	private ExpandbleListView lvShop;
	private ScrollView scrollOrderView;
	private TextView tvTotal;
	private TextView btnPay;
	private RelativeLayout rlOrderBottom;
	private RelativeLayout rlParent;
	/**
	 * Set in onCreate; dataPrepare uses it to build the intent to MyOrderActivity.
	 */
	public static Context context;
	private Intent dataIntent;
	private ZlineSqlite db;
	private ZlineEditor editor;
	private CarOrderDetailAdapter orderAdapter;
	private ArrayList<TerminalOrder> orders;
	private float totalPrice;
	private ProgressDialog loadingDialog;
	private NormalPayMethodDialog payWaysWindow;
	private Bundle dataBundle;
	/**
	 * Each of these lists holds one map per shop, keyed by "shopId" plus the value for that
	 * request field.
	 */
	private ArrayList<HashMap<String, Object>> handsetCartStr;// 提交订单使用参数
	private ArrayList<HashMap<String, Object>> yuyueDateTimeStr;// 提交订单使用参数
	private ArrayList<HashMap<String, Object>> voucherStr;// 提交订单使用参数
	private ArrayList<HashMap<String, Object>> deliveryMethodParam;// 提交订单使用参数
	private ArrayList<HashMap<String, Object>> remark;// 提交订单使用参数
	private final int CREATE_ORDER = 1;
	private final int USER_ACCOUNT = 2;
	/**
	 * Message code that dataInit sends once dataPrepare has finished; 400 and 200 are also handled
	 * by myHandler.
	 */
	private final int VIEW_INIT = 100;
	private ExecutorService ets;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		context = this;
		dataIntent = getIntent();
		setContentView(R.layout.activity_order_detail);
		getWindow().setBackgroundDrawable(null);
		// A single worker thread runs loads from repeated resumes one after another, never side by
		// side.
		ets = Executors.newSingleThreadExecutor();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets an already queued load finish but rejects new ones.
		ets.shutdown();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("CarOrderDetailActivity");
		// Reloading on every resume makes receiver details set in screens opened from here appear
		// on return.
		dataInit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("CarOrderDetailActivity");
	}

	private void initView() {
		rlCustomAddress = (RelativeLayout) findViewById(R.id.rl_custom_address);
		tvNameText = (TextView) findViewById(R.id.order_person_name_text);
		tvPersonPhone = (TextView) findViewById(R.id.tv_person_number_text);
		tvPreAddr = (TextView) findViewById(R.id.big_address_text_order);
		tvDetailAddr = (TextView) findViewById(R.id.detail_address_text_order);
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
		rlPersonLayer = (RelativeLayout) findViewById(R.id.rl_order_detail_top);
		scrollOrderView = (ScrollView) findViewById(R.id.scroll_list);
		lvShop = (ExpandbleListView) findViewById(R.id.lv_order_shop);
		orderAdapter = new CarOrderDetailAdapter(CarOrderDetailActivity.this);
		lvShop.setAdapter(orderAdapter);
		tvTotal = (TextView) findViewById(R.id.tv_od_total_cost);
		btnPay = (TextView) findViewById(R.id.order_shop_gotopay);
		rlOrderBottom = (RelativeLayout) findViewById(R.id.orderde_bottom);
		rlParent = (RelativeLayout) findViewById(R.id.parent_2);
		// The dialog cannot be cancelled by the user; only myHandler's 400 and 200 branches
		// dismiss it.
		loadingDialog = new ProgressDialog(CarOrderDetailActivity.this);
		loadingDialog.setTitle(null);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(false);
		loadingDialog.setMessage("正在提交订单");
		payWaysWindow = new NormalPayMethodDialog(CarOrderDetailActivity.this,
				rlParent);
		listenerInit();
	}

	private void listenerInit() {
		btnPay.setOnClickListener(this);
		rlCustomAddress.setOnClickListener(this);
	}

	private void dataInit() {
		// Spinner shown and content hidden until VIEW_INIT arrives.
		pbLoading.setVisibility(View.VISIBLE);
		rlOrderBottom.setVisibility(View.GONE);
		scrollOrderView.setVisibility(View.GONE);
		ets.execute(new Runnable() {

			@Override
			public void run() {
				dataPrepare();
				// myHandler was created with the activity on the main thread, so VIEW_INIT is
				// handled on the UI thread about 100 ms after dataPrepare returns.
				myHandler.postDelayed(new Runnable() {
					public void run() {
						myHandler.sendEmptyMessage(VIEW_INIT);
					}
				}, 100);
			}
		});
	}

	/**
	 * 查询数据库获得订单，并对订单进行组合成新的数据结构
	 */
	private void dataPrepare() {
		// editor is first assigned here, so setComponentData and the address click rely on this
		// having run.
		db = new ZlineSqlite(CarOrderDetailActivity.this);
		editor = new ZlineEditor(CarOrderDetailActivity.this);
		ArrayList<TerminalOrder> tempOrders = db.getAllOrders(1);
		orders = new ArrayList<TerminalOrder>();
		for (int i = 0; i < tempOrders.size(); i++) {
			TerminalOrder order = tempOrders.get(i);
			// Orders whose getSelected() is 0 are dropped; kept orders have their product list
			// replaced in place with only the products whose getIsSelected() is nonzero.
			if (order.getSelected() != 0) {
				ArrayList<TerminalProduct> products = order.getProducts();
				ArrayList<TerminalProduct> temps = new ArrayList<TerminalProduct>();
				for (int j = 0; j < products.size(); j++) {
					TerminalProduct temp = products.get(j);
					if (temp.getIsSelected() != 0) {
						temps.add(temp);
					}
				}
				order.setProducts(temps);
				orders.add(order);
			}
		}
		/**总价格计算*/
		totalPrice = 0f;
		for (TerminalOrder tempOrder : orders) {
			float totalProdPrice = tempOrder.getTotalProdPrice();
			float cutPost = tempOrder.getShop().getCutPost();
			float freePost = tempOrder.getShop().getFreePost();
			float voucherPrice = tempOrder.getOrderReferInfo().getVoucherPrice();
			float deliveryFee = tempOrder.getDeliveryMethod().getDeliveryFee();
			// Example: products 50, packing 2, delivery 5, freePost 40, cutPost 3 gives 57; 52 >=
			// 40, so 3 is taken off for 54, and a voucher of 10 leaves 44.
			float totalTempPrice = totalProdPrice+tempOrder.getTotalPackCost() + deliveryFee;
			if (tempOrder.getTotalPackCost()+totalProdPrice >= freePost && freePost>0) {
				// The discount is cutPost, capped at deliveryFee: with cutPost 8 and delivery 5,
				// only 5 is taken off.
				totalTempPrice = totalTempPrice - ((deliveryFee-cutPost)>0?cutPost:deliveryFee);
			}
			if (voucherPrice>0) {
				totalTempPrice = totalTempPrice - voucherPrice;
			}
			// A voucher larger than the shop's amount clamps that shop to 0 rather than lowering
			// other shops' totals.
			if (totalTempPrice < 0) {
				totalTempPrice = 0;
			}
			totalPrice += totalTempPrice;
		}

		// When Assert.listAssert rejects the filtered list, the user is sent to MyOrderActivity
		// and this screen finishes. This runs on the worker thread, and the VIEW_INIT post still
		// follows.
		if (!Assert.listAssert(orders)) {
			Intent intent = new Intent(context, MyOrderActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On timeout the pay button is made clickable again, so the user can retry.
			case 400:// 网络请求超时
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				btnPay.setClickable(true);
				Toast.makeText(CarOrderDetailActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				JSONObject jsonObjectError = (JSONObject) msg.obj;
				// The error body is passed to HttpServer.getErrorCode as a string; only the
				// loading dialog is closed here.
				HttpServer.getErrorCode(jsonObjectError.toString());
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case VIEW_INIT:
				setComponentData();

				pbLoading.setVisibility(View.GONE);
				rlOrderBottom.setVisibility(View.VISIBLE);
				scrollOrderView.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	private void setComponentData() {
		// The float is concatenated as is, so 44 displays as "￥44.0".
		tvTotal.setText("￥" + totalPrice);
		orderAdapter.setData(orders);
		orderAdapter.notifyDataSetChanged();

		// When a stored value fails Assert.stringAssert, a placeholder is shown. onClick compares
		// the views against these exact placeholders, so the two sets of strings must stay
		// identical.
		String receiverName = editor.getExtra("receiver_name", "");
		if (Assert.stringAssert(receiverName, null)) {
			tvNameText.setText(receiverName);
		} else {
			tvNameText.setText("收货人姓名");
		}

		String receiverPhone = editor.getExtra("receiver_phone", "");
		if (Assert.stringAssert(receiverPhone, null)) {
			tvPersonPhone.setText(receiverPhone);
		} else {
			tvPersonPhone.setText("收货人联系方式");
		}

		String preAddr = editor.getExtra("pre_addr", "");
		// pre_addr has no placeholder and is not checked before payment.
		tvPreAddr.setText(preAddr);

		String detailAddr = editor.getExtra("detail_addr", "");
		if (Assert.stringAssert(detailAddr, null)) {
			tvDetailAddr.setText(detailAddr);
		} else {
			tvDetailAddr.setText("收货详细地址");
		}

	}

	/**
	 * Fills four per-shop request lists from orders. Every order adds a delivery entry. A booking
	 * entry is added only when the translate time passes Assert.stringAssert against "即时送餐" and
	 * both the day and time indices resolve to something other than -1. Remark and voucher entries
	 * are added only for non-rejected strings.
	 */
	@SuppressWarnings("unchecked")
	private void prepareOrder(){
		yuyueDateTimeStr = new ArrayList<HashMap<String, Object>>();
		voucherStr = new ArrayList<HashMap<String, Object>>();
		deliveryMethodParam = new ArrayList<HashMap<String, Object>>();
		remark = new ArrayList<HashMap<String, Object>>();
		for (TerminalOrder order : orders) {
			HashMap<String, Object> voucherMap = new HashMap<String, Object>();
			HashMap<String, Object> deliveryMap = new HashMap<String, Object>();
			HashMap<String, Object> remarkMap = new HashMap<String, Object>();
			HashMap<String, Object> yuyueMap = new HashMap<String, Object>();
			String detailTime = order.getOrderReferInfo().getTranslateTime();
			String remarkMsg = order.getOrderReferInfo().getMessage();
			String voucherCode = order.getOrderReferInfo().getVoucherCode();
			long deliveryId = order.getDeliveryMethod().getDeliveryMethodId();
			int shopId = order.getShopId();
			deliveryMap.put("shopId", shopId);
			deliveryMap.put("deliveryMethodId", deliveryId);
			deliveryMethodParam.add(deliveryMap);
			if (Assert.stringAssert(detailTime, "即时送餐")) {
				// The first 4 characters hold the day label, character 4 is skipped, and the rest
				// is the time. The string must therefore be at least 5 characters long, or
				// substring throws StringIndexOutOfBoundsException.
				String dayInfo = detailTime.substring(0, 4);
				String timeInfo = detailTime.substring(5);
				int dayId = getDayNumber(dayInfo);
				int timeId = Global.getPosition(timeInfo);
				if (dayId != -1 && timeId != -1) {
					yuyueMap.put("shopId", shopId);
					yuyueMap.put("date", dayId);
					yuyueMap.put("time", timeId);
					yuyueDateTimeStr.add(yuyueMap);
				}
			}
			if (Assert.stringAssert(remarkMsg, null)) {
				remarkMap.put("shopId", shopId);
				remarkMap.put("remark", remarkMsg);
				remark.add(remarkMap);
			}
			if (Assert.stringAssert(voucherCode, null)) {
				voucherMap.put("shopId", shopId);
				voucherMap.put("voucherCode", voucherCode);
				voucherStr.add(voucherMap);
			}
		}
	}
	
	/**
	 * Maps the three booking-day labels to 0, 1 and 2, and any other text to -1.
	 */
	private int getDayNumber(String day) {
		return day.equals("预订今天") ? 0
				: (day.equals("预订明天") ? 1 : (day.equals("预订后天") ? 2 : -1));
	}

	/**
	 * 按店铺组合购物车商品及数量
	 */
	private void setHandsetCarStr() {
		// Each order gives one map with its shopId and a list of {prodAttrId, quantity} entries,
		// built from the already filtered products.
		handsetCartStr = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < orders.size(); i++) {
			TerminalOrder order = orders.get(i);
			int shopId = order.getShopId();
			HashMap<String, Object> handset = new HashMap<String, Object>();
			ArrayList<HashMap<String, Object>> productAttrs = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < order.getProducts().size(); j++) {
				TerminalProduct product = order.getProducts().get(j);
				HashMap<String, Object> productAttr = new HashMap<String, Object>();
				String productAttrId = product.getProductAttrId();
				int num = product.getNum();
				productAttr.put("prodAttrId", productAttrId);
				productAttr.put("quantity", num);
				productAttrs.add(productAttr);
			}
			handset.put("shopId", shopId);
			handset.put("prodAttrArray", productAttrs);
			handsetCartStr.add(handset);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_od_back:
			finish();
			break;
		case R.id.rl_custom_address:

			// Without a stored first token the login screen opens instead of the receiver
			// settings.
			if (!Assert.stringAssert(editor.getExtra("user_first_token", null), null)) {
				Intent intent = new Intent(CarOrderDetailActivity.this,
						LogInActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				Intent intent = new Intent(CarOrderDetailActivity.this,
						UserSetPersonActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.order_shop_gotopay:
			// Each check compares the displayed text with its placeholder, so the first unset
			// field stops the flow with its own toast.
			if (!Assert.stringAssert(tvNameText.getText().toString(), "收货人姓名")) {
				Toast.makeText(this, "请设置收货人姓名", Toast.LENGTH_SHORT).show();
			} else if (!Assert.stringAssert(tvPersonPhone.getText().toString(),
					"收货人联系方式")) {
				Toast.makeText(this, "请设置收货人联系方式", Toast.LENGTH_SHORT).show();
			} else if (!Assert.stringAssert(tvDetailAddr.getText().toString(),
					"收货详细地址")) {
				Toast.makeText(this, "请设置收货详细地址", Toast.LENGTH_SHORT).show();
			} else {
				// The pay dialog opens only when no shop is waiting on a booking time. It receives
				// the orders and total after show().
				if (!shopsNotSetTime()) {
					payWaysWindow.show();
					payWaysWindow.setOrders(orders);
					payWaysWindow.setOrderFee(totalPrice);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 判断是否有商家没有选取预约时间
	 */
	private boolean shopsNotSetTime() {
		// Gathers the comma-joined names of shops whose delivery type is 1 or 2 and whose
		// translate time fails Assert.stringAssert against "请选择预约时间". Type 1 shops get the
		// closed-shop message; type 2 shops get the shop-delivery message.
		String bookZLineShops = null;
		String bookOwnShops = null;
		String msgContent = "";
		final NormalAlertDialog alertDialog = new NormalAlertDialog(this);
		for (TerminalOrder temp : this.orders) {
			// Only getSelected() == 1 counts here, while dataPrepare keeps any nonzero value, so
			// other nonzero orders are skipped.
			if (temp.getSelected() != 1) {//商家不选中
				continue;
			}
			if (temp.getDeliveryMethod().getDeliveryMethodType() == 1
					&& !Assert.stringAssert(temp.getOrderReferInfo()
							.getTranslateTime(), "请选择预约时间")) {
				if (bookZLineShops == null) {
					bookZLineShops = temp.getShop().getShopName();
				} else {
					bookZLineShops = bookZLineShops + ","
							+ temp.getShop().getShopName();
				}
			}
			if ((temp.getDeliveryMethod().getDeliveryMethodType() == 2)
					&& (!Assert.stringAssert(temp.getOrderReferInfo()
							.getTranslateTime(), "请选择预约时间"))) {
				if (bookOwnShops == null) {
					bookOwnShops = temp.getShop().getShopName();
				} else {
					bookOwnShops = bookOwnShops + ","
							+ temp.getShop().getShopName();
				}
			}
		}
		if (Assert.stringAssert(bookZLineShops, null)) {
			msgContent += (bookZLineShops + "店铺已打烊，请设置订单预约时间");
		}
		if (Assert.stringAssert(bookOwnShops, null)) {
			// This part starts with a newline, so when only type 2 shops are listed the message
			// begins with a blank line.
			msgContent += ("\n" + bookOwnShops + " 配送方式为店家配送，请设置订单预约时间");
		}
		if (Assert.stringAssert(msgContent, null)) {
			alertDialog.setMessageContent(msgContent);
			alertDialog.setCancelGone();
			alertDialog.setConfirmContent("知道了");
			alertDialog.show();
			alertDialog.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			// true means an alert was shown and the caller must not open the pay dialog.
			// Confirming only dismisses the alert.
			return true;
		}
		return false;
	}
}
