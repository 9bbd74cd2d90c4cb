/*
 * Builds the shopping cart screen from the locally stored shops, products and attributes, then
 * asks the server for current prices and delivery terms before showing anything. dataInit turns
 * the database rows into orders and posts them to /shop/productattr. The reply comes back through
 * myHander to catesOrders, which splits the orders into in-range (ordersInside) and out-of-range
 * (ordersOutside) lists. setCatesAdapter then binds each list to its own expandable list, and
 * orderPriceInit totals the in-range orders. The adapters get the same handler, so quantity
 * changes come back as PRICE_CHANGE and recompute the total. Checkout in onClick copies only the
 * selected items before starting the order activity.
 */
package com.pelbevik.consumer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.ImmediatelyBuyOrderActivity;
import com.pelbevik.consumer.activity.MainActivity;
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
 * 购物车页
 */
public class ShoppingCarFragment extends Fragment implements View.OnClickListener{

	private static String TAG = ShoppingCarFragment.class.getSimpleName();
	private ShoppingCarAdapter adapterInside, adapterOutside;
	private Button btnBuy;
	private ZlineExpandableListView zlvOrdersInside, zlvOrdersOutside;
	private TextView tvTitle, tvOrderFee, tvNotation;
	private View mView;
	private Context context;
	private RelativeLayout rlOutAlert;
	private ZlineLoadingView loadView;
	private ScrollView svOrders;
	private ZlineEditor editor;
	private NormalAlertDialog alertDialog;
	private Dao db;
	/**
	 * orders holds every cart order built from the database, and catesOrders moves these same
	 * objects into ordersInside or ordersOutside. An order whose shop is missing from the price
	 * reply ends up in neither list.
	 */
	private ArrayList<TerminalOrder> orders, ordersOutside, ordersInside;
	/**
	 * Starts true so the first onResume loads the cart, and is set back to true whenever the page
	 * is paused or hidden, so each return reloads once rather than on every callback.
	 */
	private boolean isNeedRefresh = true;
	
	/**
	 * Public because the adapters hold this fragment's handler and post this code when cart
	 * quantities change.
	 */
	public static final int PRICE_CHANGE = 100;//监听价格变化
	/**
	 * Sent as arg1 with the request so the 200 branch of myHander can tell which call the reply
	 * belongs to.
	 */
	private static final int PRICE_SYNC = 1;//同步价格变化
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.shopping_car_fragment, null);
		context = getActivity();
		editor = new ZlineEditor(context);
		// The database handle and editor are created here, before viewsInit runs, because dataInit
		// and doPriceSync read from both.
		db = Dao.create(context);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewsInit();
	}

	/*
	 * 控件初始化
	 */
	private void viewsInit(){
		rlOutAlert = (RelativeLayout) mView.findViewById(R.id.rl_outalert);
		zlvOrdersInside = (ZlineExpandableListView) mView.findViewById(R.id.lv_shopping_car);
		zlvOrdersOutside = (ZlineExpandableListView) mView.findViewById(R.id.lv_shopping_car_out);
		svOrders = (ScrollView) mView.findViewById(R.id.sv_orders);
		tvOrderFee = (TextView) mView.findViewById(R.id.tv_total);
		loadView = (ZlineLoadingView) mView.findViewById(R.id.loading);
		tvNotation = (TextView) mView.findViewById(R.id.notation);
		tvTitle = (TextView) mView.findViewById(R.id.tv_sdl_title);
		btnBuy = (Button) mView.findViewById(R.id.btn_buy);
		alertDialog = new NormalAlertDialog(context);
		alertDialog.setCancelGone();
		alertDialog.setConfirmContent("知道了");
		actionInit();
	}
	
	private void actionInit(){
		tvTitle.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
		//不可点击折叠
		zlvOrdersInside.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				// Returning true consumes the group click, so ExpandableListView never runs its
				// default toggle and the groups expanded in setCatesAdapter stay open.
				return true;
			}
		});
		zlvOrdersOutside.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}
	
	/*
	 * 从dababase获取数据
	 */
	public void dataInit(){

		ArrayList<Shop> shops = db.query(Shop.class, null, null);
		ArrayList<Product> products = db.query(Product.class, null, null);
		ArrayList<ProductAttr> attrs = db.query(ProductAttr.class, null, null);
		// Rebuilt from the database on every refresh, so changes made to the cart on other screens
		// show up here.
		orders = OrderUtils.createOrder(shops, products, attrs);
		
		//清空ListView
		if (adapterInside != null) {
			// Old rows are cleared right away so stale prices are not shown while the sync request
			// is in flight; new adapters replace these once the reply arrives.
			adapterInside.setOrders(null);
			adapterInside.notifyDataSetChanged();
		}
		if (adapterOutside != null) {
			adapterOutside.setOrders(null);
			adapterOutside.notifyDataSetChanged();
		}
		rlOutAlert.setVisibility(View.GONE);
		
		// Nothing else is shown until the server reply reaches catesOrders; a failed or timed-out
		// request leaves the lists empty.
		doPriceSync();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			if (isNeedRefresh) {
				dataInit();
				isNeedRefresh = false;
			}
		}else{
			isNeedRefresh = true;
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (isNeedRefresh) {
			dataInit();
			isNeedRefresh = false;
		}
		// Shows zero here; the real total is only written by orderPriceInit, which runs after the
		// sync reply arrives or after a quantity change.
		tvOrderFee.setText("￥0.0");
		MobclickAgent.onPageStart("ShoppingCarFragment"); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, TAG+"----> onpause");
		// Marks the data as stale so the next onResume reloads from the database and syncs prices
		// again.
		isNeedRefresh = true;
		MobclickAgent.onPageEnd("ShoppingCarFragment");
	}
	
	/*
	 * 价格同步
	 */
	private void doPriceSync(){
		// Reset before the request so a PRICE_CHANGE or total computed before the reply works on
		// an empty list, not on last time's orders.
		ordersInside = new ArrayList<TerminalOrder>();
		// An empty cart only shows the notation text and sends no request.
		if(!Assert.listAssert(orders)){
			tvNotation.setVisibility(View.VISIBLE);
		}else{
			tvNotation.setVisibility(View.GONE);
			try{
				ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String,Object>>();
				// Each order becomes one entry listing its shop id and the attribute ids of all
				// its products, so the server can price every item per shop.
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
				// The stored user coordinates go along with the cart, presumably so the server can
				// judge delivery range; if none are stored they are sent as empty strings.
				String userX = editor.getExtra("user_x", "");
				String userY = editor.getExtra("user_y", "");
				paramsChild.put("shopcar", params);
				paramsChild.put("userX", userX);
				paramsChild.put("userY", userY);
				
				// The final body has the form
				// {"params":{"shopcar":[{"shopId":..,"productAttrIds":[..]}],"userX":..,"userY":..}}.
				HashMap<String, Object> parentParams = new HashMap<String, Object>();
				parentParams.put("params", paramsChild);
				
				Gson gson = new Gson();
				Log.d(TAG, "url = http://api.example/ws/handset/v3/shop/productattr");
				Log.d(TAG, "params is " + gson.toJson(parentParams));
				StringEntity reqEntity = new StringEntity(gson.toJson(parentParams), "utf-8");
				
				// The loading view is hidden again by myHander in both the 200 and 400 branches.
				loadView.setVisibility(View.VISIBLE);
				HttpServer.doAsyncPost2("/shop/productattr", context, reqEntity, myHander, PRICE_SYNC);
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * Handler
	 */
	private Handler myHander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 400 is the timeout or connection failure code; only a toast is shown and the cart
			// stays empty.
			case 400:
				loadView.setVisibility(View.GONE);
				Toast.makeText(context, "网络连接超时...", Toast.LENGTH_SHORT).show();
				break;
			//请求返回
			case 200:
				JSONObject response = (JSONObject) msg.obj;
				// An error code of 1 means success; every other code is handed to
				// HttpStatusDealition together with the full response.
				int errorCode = HttpServer.getErrorCode(response.toString());
				loadView.setVisibility(View.GONE);
				//请求成功,更新数据
				if(errorCode == 1){
					switch (msg.arg1) {
					case PRICE_SYNC://自动比价返回参数更新UI
						ArrayList<ShopCarBean> shopCarBeans = HttpServer.getShopCarBeans(response.toString());
						catesOrders(shopCarBeans);
					default:
						break;
					}
				}else{
					HttpStatusDealition.errorCodeDealer(context, errorCode, response);
				}
				break;
				//监听购物车数量变化的回调
			case PRICE_CHANGE:
				// Totals are recomputed first, and then the gifts, so that items hidden by the new
				// gift computation are redrawn by the notify below.
				orderPriceInit();
				//重新计算赠品，并刷新adapter（将不该显示的赠品隐藏）
				PromotionUtils.giftsCompute(ordersInside);
				adapterInside.notifyDataSetChanged();
			default:
				break;
			}
		};
	};
	
	/*
	 * 订单分拣，筛选出配送范围内的订单与配送范围外的订单
	 * params  shopCarBeans  自动比价完成之后的信息
	 */
	@SuppressWarnings("deprecation")
	public void catesOrders(ArrayList<ShopCarBean> shopCarBeans){
		ordersInside = new ArrayList<TerminalOrder>();
		ordersOutside = new ArrayList<TerminalOrder>();
		//筛选商铺是否可达，并进行抽取出来
		if (Assert.listAssert(shopCarBeans)) {
			// Each server entry is matched to local orders by shop id. An isOutOfSide value of 0
			// sends the order to the out-of-range list unchanged; any other value updates it and
			// adds it to the in-range list.
			for (ShopCarBean shopcar : shopCarBeans) {
				int shopId = shopcar.getShopId();
				int isOutside = shopcar.getIsOutOfSide();
				int isInBusiness = shopcar.getIsInBusiness();
				for (TerminalOrder order : orders) {
					if (order.getShop().getShopId() == shopId) {
						if (isOutside == 0){
							ordersOutside.add(order);
						}else{
							//因自动比价返回的数据与原来的order商铺Id相同
							if(order.getShop().getShopId() == shopId){
								// Delivery fee, minimum amount, method, phone, coupon and gift
								// list all come from the server reply, overwriting whatever the
								// database order held.
								order.getShop().setIsOutOfSize(isOutside);
								order.getShop().setIsInBusiness(isInBusiness);
								order.getDeliveryMethod().setDeliveryFee(shopcar.getDeliveryFee());
								order.getDeliveryMethod().setDeliveryMethodType(shopcar.getDeliveryMethodType());
								order.getDeliveryMethod().setBeginMoney(shopcar.getDeliveryBeginMoney());
								order.getDeliveryMethod().setDeliveryMethodId(shopcar.getDeliveryMethodId());
								order.getDeliveryMethod().setDeliveryPhone(shopcar.getDeliveryPhone());
								order.setCoupon(shopcar.getActivityList());
								if(shopcar.getActivityList() != null){
									order.setGiftList(shopcar.getActivityList().giftsList);
								}
								// Only a shop that is in business and uses delivery type 1 is
								// offered immediate delivery; every other case asks the user to
								// pick a time.
								if(isInBusiness == 1 && shopcar.getDeliveryMethodType() == 1){
									order.getOrderReferInfo().setTranslateTime("即时送餐 ");
								}else{
									order.getOrderReferInfo().setTranslateTime("点击设置预约时间");
								}
								//更新商品价格
								for (ProductAndPriceBean productInfor : shopcar.getProductAndPrice()) {
									// Attribute ids are strings locally but numbers in the reply,
									// so the reply id is turned into a string with +"" before the
									// compare.
									for (TerminalProduct p : order.getProducts()) {
										if (p.getProductAttrId().
												equals(productInfor.getProductAttrId()+"")) {
											// A promotion price above zero wins; for example a
											// promotion price of 0 and an origin price of 12.5
											// gives a price of 12.5.
											if(productInfor.getPromotionPrice() > 0){
												p.setPrice(productInfor.getPromotionPrice());
											}else{
												p.setPrice(productInfor.getOriginPrice());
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
		// Promotion prices are replaced and gifts computed only for in-range orders, because
		// out-of-range orders cannot be bought.
		PriceUtils.replacePromotionPrice(ordersInside);
		PromotionUtils.giftsCompute(ordersInside);
		Log.d(TAG, "ordersInside size " + ordersInside.size());
		Log.d(TAG, "ordersOutside size " + ordersOutside.size());
		setCatesAdapter();
	}
	
	/*
	 * 按可达和不可达进行适配器设置
	 */
	private void setCatesAdapter(){
		// Runs before the adapters are bound, so the total shown matches the freshly synced
		// prices.
		orderPriceInit();
		//可达适配器
		adapterInside = new ShoppingCarAdapter(1, context);
		adapterInside.setHandler(myHander);
		adapterInside.setListView(zlvOrdersInside);
		//不可达适配器
		adapterOutside = new ShoppingCarAdapter(0, context);
		adapterOutside.setHandler(myHander);
		adapterOutside.setListView(zlvOrdersOutside);
		
		//可达适配器设置并展开全部分组
		zlvOrdersInside.setAdapter(adapterInside);
		// Orders are set after setAdapter; every group is then expanded, since the group click
		// handlers block the user from expanding them.
		adapterInside.setOrders(ordersInside);
		adapterInside.notifyDataSetChanged();
		for (int i = 0; i < adapterInside.getGroupCount(); i++) {
			zlvOrdersInside.expandGroup(i);
		}
		//不可达适配器设置并展开全部分组
		zlvOrdersOutside.setAdapter(adapterOutside);
		adapterOutside.setOrders(ordersOutside);
		adapterOutside.notifyDataSetChanged();
		for (int i = 0; i < adapterOutside.getGroupCount(); i++) {
			zlvOrdersOutside.expandGroup(i);
		}
		//隐藏不可达的广告位
		if(ordersOutside.size() >0 ){
			// The out-of-range banner only shows when at least one order could not be delivered.
			rlOutAlert.setVisibility(View.VISIBLE);
		}else{
			rlOutAlert.setVisibility(View.GONE);
		}
		//scrollView至顶部
		svOrders.smoothScrollTo(0, 0);
	}
	
	/*
	 * 订单总价统计
	 */
	private void orderPriceInit(){
		// All three sums are built up, but only orderCouponFee, the amount after coupons, is
		// written to the total text.
		float orderOriginFee = 0;//订单商品原价总金额
		float orderCouponFee = 0;//使用优惠券的订单金额
		float couponFee = 0;//使用的优惠券总金额
		// Orders are regrouped by promotion stock before the fees are read, so getShopActureFee
		// sees the updated split.
		PromotionUtils.ordersCatesBypromotionStock(ordersInside);
		for(TerminalOrder order : ordersInside){
			HashMap<String, Float> feeInfo = PriceUtils.getShopActureFee(order);
			orderCouponFee += feeInfo.get("shopActureFee");
			orderOriginFee += feeInfo.get("shopFee");
			couponFee += feeInfo.get("couponFee");
		}
		// For example, two in-range orders with actual fees of 30.5 and 12 give "￥42.5", which is
		// then passed to priceSubByPoint.
		tvOrderFee.setText(PriceUtils.priceSubByPoint("￥"+orderCouponFee));
		if(!Assert.listAssert(ordersOutside)){
			rlOutAlert.setVisibility(View.GONE);
		}
		//购物车为空
		if(!Assert.listAssert(ordersInside) && !Assert.listAssert(ordersOutside)){
			rlOutAlert.setVisibility(View.GONE);
			tvNotation.setVisibility(View.VISIBLE);
		}
	}
	
	/*
	 * 选中的商品筛选
	 */
	private ArrayList<TerminalOrder> getSelectedOrders(){
		ArrayList<TerminalOrder> orders = new ArrayList<TerminalOrder>();
		// A null return here is separate from an empty list: it means the cart has nothing in
		// range, and the toast is shown at once.
		if(!Assert.listAssert(ordersInside)){
			Toast.makeText(context, "暂无可购买的商品...", Toast.LENGTH_SHORT).show();
			orders = null;
			return orders;
		}
		//遍历商铺是否有选中的商品列表，并抽取出来
		for(TerminalOrder order : ordersInside){
			// A shop selection state of 1 or 2 marks a shop that has at least one item picked;
			// only items with isSelected 1 are then carried over.
			if(order.getShop().isSelected == 1 || order.getShop().getIsSelected() == 2){
				ArrayList<TerminalProduct> products = new ArrayList<TerminalProduct>();
				for(TerminalProduct p : order.getProducts()){
					if(p.getIsSelected() == 1){
						products.add(p);
					}
				}
				// A copy of the cart order gets the selected products, so the cart keeps the others.
				order = new Gson().fromJson(new Gson().toJson(order), TerminalOrder.class);
				order.setProducts(products);
				orders.add(order);
			}
		}
		// Empty, not null, when in-range orders exist but none are selected.
		return orders;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回首页
		case R.id.tv_sdl_title:
			// Goes back to the home tab through the radio group that MainActivity exposes
			// statically.
			MainActivity.radioGroup.check(R.id.rb_home);
			break;
		//去结算
		case R.id.btn_buy:
			// Null when there are no in-range orders, which gives two toasts in a row. The
			// returned orders are copies of those in ordersInside that hold only the selected
			// items.
			final ArrayList<TerminalOrder> orders = getSelectedOrders();
			if(!Assert.listAssert(orders)){
				Toast.makeText(context, "请选择去购买的商品...", Toast.LENGTH_SHORT).show();
				break;
			}
			// The minimum-amount check comes first and blocks checkout: its dialog only dismisses
			// itself.
			String msg = String.valueOf(OrderUtils.getShopsNotoBeginMoney(orders).get("msg"));
			if(Assert.stringAssert(msg, null)){
				alertDialog.setMessageContent(msg);
				alertDialog.show();
				// The listener is replaced on each click because the same dialog is reused for
				// both checks.
				alertDialog.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			}else{
				// Shops that are closed give a warning only: confirming the dialog still goes on
				// to the order activity.
				msg = String.valueOf(OrderUtils.getShopsNoinBusiness(orders).get("msg"));
				if(Assert.stringAssert(msg, null)){
					alertDialog.setMessageContent(msg);
					alertDialog.show();
					alertDialog.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							Intent intent = new Intent(context, ImmediatelyBuyOrderActivity.class); //即时送餐检查
							intent.putExtra("orders", orders);
							context.startActivity(intent);
						}
					});
				}else{
					// With no warnings at all, the selected copies are passed straight to the
					// order activity as an intent extra.
					Intent intent = new Intent(context, ImmediatelyBuyOrderActivity.class); //即时送餐检查
					intent.putExtra("orders", orders);
					context.startActivity(intent);
				}
			}
			break;

		default:
			break;
		}
	}
}
