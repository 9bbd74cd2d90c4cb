/*
 * Shows the shopping cart built from locally stored shops, products and product attributes, then
 * refreshes it against the server before showing it. On each resume dataInit rebuilds orders from
 * the database, and doPriceSync posts each shop id and its product attribute ids, with the user's
 * stored coordinates, to /shop/productattr. The reply reaches myHander tagged with PRICE_SYNC.
 * catesOrders then splits the orders into ordersInside and ordersOutside and copies server prices
 * into them, and setCatesAdapter binds fresh adapters to the two lists. The buy button sends the
 * selected inside orders to ImmediatelyBuyOrderActivity after a begin-money check and a
 * business-hours check.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.ShoppingCarAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalProduct;
import com.pelbevik.consumer.jsonbean.ProductAndPriceBean;
import com.pelbevik.consumer.jsonbean.ShopCarBean;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.network.HttpStatusDealition;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.OrderUtils;
import com.pelbevik.consumer.utils.PriceUtils;
import com.pelbevik.consumer.utils.PromotionUtils;
import com.pelbevik.consumer.view.DialogPopWidget.NormalAlertDialog;
import com.pelbevik.consumer.view.ZlineExpandableListView;
import com.pelbevik.consumer.view.ZlineLoadingView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * a shop item list
 *
 *
 */
public class ShoppingCarActivity extends Activity implements View.OnClickListener {

	private static String TAG = ShoppingCarActivity.class.getSimpleName();

	/**
	 * Request tag passed to doAsyncPost2; it comes back as msg.arg1 of the 200 message, which is
	 * how the handler knows the reply belongs to the price sync.
	 */
	private static final int PRICE_SYNC = 1;

	/**
	 * Message what-value that makes myHander recompute the total, rerun gift computation and
	 * redraw the inside list; it is public so code holding this handler, which both adapters
	 * receive through setHandler, can post it.
	 */
	public static final int PRICE_CHANGE = 100;

	private ZlineExpandableListView zlvOrdersInside, zlvOrdersOutside;

	/**
	 * Both adapters are rebuilt after every successful price sync and stay null until the first
	 * one, so dataInit checks them before clearing.
	 */
	private ShoppingCarAdapter adapterInside, adapterOutside;

	private Context context;
	private Dao db;
	/**
	 * Every cart order rebuilt from the database; catesOrders edits these same objects in place
	 * and files them into the inside or outside list, so the lists share them.
	 */
	private ArrayList<TerminalOrder> orders;
	/**
	 * ordersInside holds orders whose reply bean has a non-zero isOutOfSide and is the only list
	 * that is priced and bought; ordersOutside holds matches with isOutOfSide 0 and is only
	 * displayed.
	 */
	private ArrayList<TerminalOrder> ordersInside, ordersOutside;

	private ScrollView svOrders;

	private ZlineLoadingView loadView;
	private RelativeLayout rlOutAlert;
	private TextView tvTitle, tvOrderFee, tvNotation;
	private Button btnBuy;
	private ZlineEditor editor;
	private NormalAlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_car_fragment);
		context = this;
		editor = new ZlineEditor(context);
		db = Dao.create(context);
		viewsInit();
	}

	private void viewsInit() {
		rlOutAlert = (RelativeLayout) findViewById(R.id.rl_outalert);
		zlvOrdersInside = (ZlineExpandableListView) findViewById(R.id.lv_shopping_car);
		zlvOrdersOutside = (ZlineExpandableListView) findViewById(R.id.lv_shopping_car_out);
		svOrders = (ScrollView) findViewById(R.id.sv_orders);
		tvOrderFee = (TextView) findViewById(R.id.tv_total);
		loadView = (ZlineLoadingView) findViewById(R.id.loading);
		tvNotation = (TextView) findViewById(R.id.notation);
		tvTitle = (TextView) findViewById(R.id.tv_sdl_title);
		btnBuy = (Button) findViewById(R.id.btn_buy);
		alertDialog = new NormalAlertDialog(context);
		alertDialog.setCancelGone();
		alertDialog.setConfirmContent("知道了");
		actionInit();
	}

	private void actionInit() {
		tvTitle.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
		// Returning true marks the group click as handled, so tapping a shop header never
		// collapses the groups that setCatesAdapter expands.
		zlvOrdersInside.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		zlvOrdersOutside.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}

	/**
	 * 数据初始化
	 */
	public void dataInit() {
		ArrayList<Shop> shops = db.query(Shop.class, null, null);
		ArrayList<Product> products = db.query(Product.class, null, null);
		ArrayList<ProductAttr> attrs = db.query(ProductAttr.class, null, null);
		/** 构造orders **/
		orders = OrderUtils.createOrder(shops, products, attrs);
		// Adapters are emptied at once so stale orders are not shown while the new sync is
		// pending.
		if (adapterInside != null) {
			adapterInside.setOrders(null);
			adapterInside.notifyDataSetChanged();
		}
		if (adapterOutside != null) {
			adapterOutside.setOrders(null);
			adapterOutside.notifyDataSetChanged();
		}
		rlOutAlert.setVisibility(View.GONE);
		doPriceSync();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("ShoppingCarFragment");

		// The total is reset here because orderPriceInit only writes it again once a sync reply
		// has been handled.
		tvOrderFee.setText("￥0.0");
		dataInit();
		Log.d(TAG, "-----> resume");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("ShoppingCarFragment");
	}

	/**
	 * 更新商品价格
	 */
	private void doPriceSync() {
		// Cleared before the request, so a PRICE_CHANGE or buy click arriving before the reply
		// works on an empty inside list rather than on a previous load.
		ordersInside = new ArrayList<TerminalOrder>();
		if (!Assert.listAssert(orders)) {
			tvNotation.setVisibility(View.VISIBLE);
		} else {
			tvNotation.setVisibility(View.GONE);
			try {
				ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
				// One entry per order; for example, shop 7 holding attributes "11" and "12" gives
				// {shopId: 7, productAttrIds: ["11", "12"]}, and the body becomes {"params":
				// {"shopcar": [...], "userX": ..., "userY": ...}}.
				for (TerminalOrder order : orders) {
					HashMap<String, Object> paramsItem = new HashMap<String, Object>();
					ArrayList<String> productAttrIds = new ArrayList<String>();
					for (TerminalProduct product : order.getProducts()) {
						productAttrIds.add(product.getProductAttrId());
					}
					paramsItem.put("shopId", order.getShop().getShopId());
					paramsItem.put("productAttrIds", productAttrIds);
					params.add(paramsItem);
				}
				HashMap<String, Object> paramsChild = new HashMap<String, Object>();
				// Coordinates come from the editor's stored extras and fall back to empty strings.
				String userX = editor.getExtra("user_x", "");
				String userY = editor.getExtra("user_y", "");
				paramsChild.put("shopcar", params);
				paramsChild.put("userX", userX);
				paramsChild.put("userY", userY);
				HashMap<String, Object> parentParams = new HashMap<String, Object>();
				parentParams.put("params", paramsChild);
				Gson gson = new Gson();
				Log.d(TAG, "url = http://handset.shop.example/ws/handset/v3/shop/productattr");
				Log.d(TAG, "params is " + gson.toJson(parentParams));
				StringEntity reqEntity = new StringEntity(gson.toJson(parentParams), "utf-8");
				
				// Hidden again in the 200 and 400 branches of myHander.
				loadView.setVisibility(View.VISIBLE);
				HttpServer.doAsyncPost2("/shop/productattr", context,
						reqEntity, myHander, PRICE_SYNC);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
	}
	
	/**
	 * Created during activity construction on the main thread, so it runs there and may touch
	 * views; it handles both network replies (what 200 or 400) and PRICE_CHANGE.
	 */
	private Handler myHander = new Handler(){
		public void handleMessage(Message msg) {
			int errorCode = 0;
			switch (msg.what) {
			case PRICE_CHANGE:
				//更新商品价格
				orderPriceInit();
				
				PromotionUtils.giftsCompute(ordersInside);
				
				adapterInside.notifyDataSetChanged();
				break;
			case 200:
				JSONObject response = (JSONObject) msg.obj;
				// Only an error code of 1 counts as success; any other code goes to
				// HttpStatusDealition together with the full response.
				errorCode = HttpServer.getErrorCode(response.toString());
				loadView.setVisibility(View.GONE);
				if (errorCode == 1) {
					switch (msg.arg1) {
					case PRICE_SYNC:
						ArrayList<ShopCarBean> shopCarBeans = HttpServer
								.getShopCarBeans(response.toString());
						catesOrders(shopCarBeans);
						break;
					default:
						break;
					}
				} else {
					HttpStatusDealition.errorCodeDealer(context, errorCode,
							response);
				}
				break;
			// The failure path hides the loader and shows a timeout toast, leaving the cart
			// cleared.
			case 400:
				loadView.setVisibility(View.GONE);
				Toast.makeText(context, "网络连接超时...", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * saparate orders
	 * @param shopCarBeans
	 */
	public void catesOrders(ArrayList<ShopCarBean> shopCarBeans) {
		// Both lists are rebuilt from scratch, so an order that no bean mentions ends up in
		// neither list and is not shown.
		ordersInside = new ArrayList<TerminalOrder>();
		ordersOutside = new ArrayList<TerminalOrder>();
		if (Assert.listAssert(shopCarBeans)) {
			for (ShopCarBean shopCarBean : shopCarBeans) {
				int shopId = shopCarBean.getShopId();
				int isOutside = shopCarBean.getIsOutOfSide();
				int isInBusiness = shopCarBean.getIsInBusiness();
				// 查找对应的order
				for (TerminalOrder order : orders) {
					if (order.getShop().getShopId() == shopId) {
						// An isOutOfSide of 0 files the order as outside unchanged; any other
						// value copies the bean's shop, delivery, coupon and price data into it
						// and files it as inside.
						if (isOutside == 0) {
							ordersOutside.add(order);
						} 
						if(isOutside !=0){
							if (order.getShop().getShopId() == shopId) {
								order.getShop().setIsOutOfSize(isOutside);
								order.getShop().setIsInBusiness(isInBusiness);
								order.getDeliveryMethod().setDeliveryFee(shopCarBean.getDeliveryFee());
								order.getDeliveryMethod().setDeliveryMethodType(shopCarBean.getDeliveryMethodType());
								order.getDeliveryMethod().setBeginMoney(shopCarBean.getDeliveryBeginMoney());
								order.getDeliveryMethod().setDeliveryMethodId(shopCarBean.getDeliveryMethodId());
								order.getDeliveryMethod().setDeliveryPhone(shopCarBean.getDeliveryPhone());
								order.setCoupon(shopCarBean.getActivityList());
								if (shopCarBean.getActivityList() != null) {
									order.setGiftList(shopCarBean.getActivityList().giftsList);
								}
								
								// Only an open shop (isInBusiness 1) with delivery method type 1
								// gets the immediate-delivery label; every other case gets the
								// prompt to set a reservation time.
								if (isInBusiness == 1 && shopCarBean.getDeliveryMethodType() == 1) {
									order.getOrderReferInfo().setTranslateTime("即时送餐 ");
								}else {
									order.getOrderReferInfo().setTranslateTime("点击设置预约时间");
								}
								ArrayList<ProductAndPriceBean> productAndPrices = shopCarBean.getProductAndPrice();
								for (ProductAndPriceBean productAndPriceBean : productAndPrices) {
									for (TerminalProduct product: order.getProducts()) {
										// The bean id is turned into a string for the match, so 42
										// becomes "42"; a promotion price of 12.5 then wins over
										// an origin price of 15, while a promotion price of 0
										// falls back to 15.
										if (product.getProductAttrId().equals(productAndPriceBean.getProductAttrId()+"")) {
											if (productAndPriceBean.getPromotionPrice() >0) {
												product.setPrice(productAndPriceBean.getPromotionPrice());
											} else {
												product.setPrice(productAndPriceBean.getOriginPrice());
											}
										}
									}
									
								}
								
								
							}
							ordersInside.add(order);
						} 
					}
				}
			}
		}
		// Runs after every bean is applied, so promotion replacement and gift computation see the
		// final server prices.
		PriceUtils.replacePromotionPrice(ordersInside);
		PromotionUtils.giftsCompute(ordersInside);
		Log.d(TAG, "ordersInside size " + ordersInside.size());
		Log.d(TAG, "ordersOutside size " + ordersOutside.size());
		setCatesAdapter();
	}

	private void setCatesAdapter() {
		orderPriceInit();
		//insides
		adapterInside = new ShoppingCarAdapter(1, context);
		adapterInside.setHandler(myHander);
		adapterInside.setListView(zlvOrdersInside);
		//outsides
		adapterOutside = new ShoppingCarAdapter(0, context);
		adapterOutside.setHandler(myHander);
		adapterOutside.setListView(zlvOrdersOutside);
		//set
		zlvOrdersInside.setAdapter(adapterInside);
		adapterInside.setOrders(ordersInside);
		adapterInside.notifyDataSetChanged();
		// Groups are expanded after setOrders and notifyDataSetChanged, so getGroupCount counts
		// the new orders.
		for (int i = 0; i < adapterInside.getGroupCount(); i++) { 
			zlvOrdersInside.expandGroup(i);
		}
		zlvOrdersOutside.setAdapter(adapterOutside);
		adapterOutside.setOrders(ordersOutside);
		adapterOutside.notifyDataSetChanged();
		for (int i = 0; i < adapterOutside.getGroupCount(); i++) { 
			zlvOrdersOutside.expandGroup(i);
		}
		if (ordersOutside.size() > 0) {
			rlOutAlert.setVisibility(View.VISIBLE);
		} else {
			rlOutAlert.setVisibility(View.GONE);
		}
		svOrders.smoothScrollTo(0, 0);
	}

	/**
	 * calculate origin price and activity price  paramter orders mus be inside
	 */
	private void orderPriceInit() {
		PromotionUtils.ordersCatesBypromotionStock(ordersInside);
		float orderOriginFee = 0;
		float orderCouponFee = 0;
		float couponFee = 0;
		// Only each shop's shopActureFee reaches the label: shops at 20.0 and 15.5 give "￥35.5",
		// which priceSubByPoint then formats.
		for (TerminalOrder order : ordersInside) {
			HashMap<String, Float> fees = PriceUtils.getShopActureFee(order);
			orderCouponFee += fees.get("shopActureFee");
			orderOriginFee += fees.get("shopFee");
			couponFee += fees.get("couponFee");
		}
		tvOrderFee.setText(PriceUtils.priceSubByPoint("￥" + orderCouponFee));
		// The alert is hidden when there are no outside orders, and when neither list holds orders
		// the empty notation is shown instead.
		if(!Assert.listAssert(ordersOutside)) {
			rlOutAlert.setVisibility(View.GONE);
		}
		if(!Assert.listAssert(ordersInside) && !Assert.listAssert(ordersOutside)) {
			rlOutAlert.setVisibility(View.GONE);
			tvNotation.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取所有选择商品
	 */
	private ArrayList<TerminalOrder> getSelectedOrders() {
		ArrayList<TerminalOrder> orders = new ArrayList<TerminalOrder>();
		// With nothing buyable it shows a toast and returns null, which the caller's list check
		// treats like an empty selection.
		if (!Assert.listAssert(ordersInside)) {
			Toast.makeText(context, "暂无可购买的商品...", Toast.LENGTH_SHORT).show();
			orders = null;
		} else {
			for (TerminalOrder order : ordersInside) {
				// A shop flagged 1 or 2 contributes an order that keeps only products flagged 1,
				// so a flagged shop with no flagged product yields an order with an empty product
				// list.
				if (order.getShop().isSelected == 1 ||order.getShop().getIsSelected() == 2) {
					ArrayList<TerminalProduct> products = new ArrayList<TerminalProduct>();
					for (TerminalProduct product: order.getProducts()) {
						if (product.getIsSelected() == 1) {
							products.add(product);
						}
					}
					// A copy of the order held in ordersInside gets the selected products, so the
					// cart keeps the others.
					order = new Gson().fromJson(new Gson().toJson(order), TerminalOrder.class);
					order.setProducts(products);
					orders.add(order);
				}
			}
		}
		return orders;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sdl_title:
			finish();
			break;
		case R.id.btn_buy:
			// Declared final so the dialog listener below can pass the same list on to the next
			// screen.
			final ArrayList<TerminalOrder> orders = getSelectedOrders();
			if (!Assert.listAssert(orders)) {
				Toast.makeText(context, "请选择去购买的商品...", Toast.LENGTH_SHORT).show();
			} else {
				// The begin-money check runs first, and its dialog only dismisses, so the purchase
				// stops there; the business-hours dialog still opens the order screen when
				// confirmed.
				HashMap<String, Object>  map = OrderUtils.getShopsNotoBeginMoney(orders);
				String msg = String.valueOf(map.get("msg"));
				if (Assert.stringAssert(msg, null)) {
					alertDialog.setMessageContent(msg);
					alertDialog.show();
					alertDialog.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
				} else {
					map = OrderUtils.getShopsNoinBusiness(orders);
					msg = String.valueOf(map.get("msg"));
					if (Assert.stringAssert(msg, null)) {
						alertDialog.setMessageContent(msg);
						alertDialog.show();
						alertDialog.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener() {
							
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								Intent intent = new Intent(context, ImmediatelyBuyOrderActivity.class);
								intent.putExtra("orders", orders);
								context.startActivity(intent);
							}
						});
						
					} else {
						Intent intent = new Intent(context, ImmediatelyBuyOrderActivity.class);
						intent.putExtra("orders", orders);
						context.startActivity(intent);
					}
				}
				
			}
		default:
			break;
		}
	}

}
