/*
 * Shows one shop's menu and products and keeps a running cart total for it. onCreate builds the
 * views and posts the shop-detail request. myHandler receives both the network replies and the
 * product adapter's cart changes. The replies fill the menu list, the product list and a
 * per-category product cache. dataInit and consumationInit read the locally stored cart for the
 * shop to restore the price, the item count and the pay-button state. The cart popup and the pay
 * buttons write the shop id and origin into Global, then hand off to MainActivity.
 */
package com.pelbevik.consumer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.ShopDetailConsumeAdapter;
import com.pelbevik.consumer.adapter.ShopDetailMenuListAdapter;
import com.pelbevik.consumer.adapter.ShopDetailProductListAdapter;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.dao.ZlineSqlite;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductMenuItem;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.ShopConsumation;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.network.HttpStatusDealition;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.PriceUtils;
import com.pelbevik.consumer.utils.UriUtils;
import com.pelbevik.consumer.view.DialogPopWidget.NormalAlertDialog;
import com.pelbevik.consumer.view.DialogPopWidget.NormalLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 商家详情界面
 * 
 */
public class ShopDetailActivity extends FragmentActivity implements View.OnClickListener {
	
	//控件容器
	private RelativeLayout parentLayout;
	private RelativeLayout secParentLayout;
	private RelativeLayout backRl;
	private RelativeLayout shopActivityIntroRl;
	private ListView rlvMenuList;
	private ListView rlvProductList;
	private ListView consumeList;
	private NormalLoadingDialog loadingDialog;
	private ShopDetailConsumeAdapter consumeAdapter;
	private ProgressBar loadingBar;
	
	//显示控件
	private ImageView ivDelete;
	private ImageView ivAnnounce;
	private TextView tvAnnounce;
	private TextView tvName;
	private TextView tvPrice;
	private TextView tvShopConsume;
	private TextView tvProductNotation;
	private Button btnPay;
	
	//Pop View
	private View windowView;
	private View blackAlphaView;
	private View bottomAlphaView;
	private Button bottomBtnPay;
	private PopupWindow shopConsumeWindow;
	
	private Intent dataIntent;
	private Bundle dataBundle;
	
	private Shop shop;
	private ShopDetailMenuListAdapter menuListAdapter;
	private ShopDetailProductListAdapter productListAdapter;
	private ZlineEditor editor;
	private ZlineSqlite db;

	/**
	 * Type id of the category currently shown. It is the key under which productsCache stores
	 * product lists, and the typed-product reply is filed under whatever value it holds when that
	 * reply arrives.
	 */
	private String menuKey;
	private String menuKeyId;

	/**
	 * Passed as the request index to doAsyncPost2 and compared with msg.arg1 in myHandler, so each
	 * reply is routed to the branch for the request that produced it.
	 */
	private final int TYPE_TUIJIAN_INDEX = 1;
	private final int TYPED_PRODUCT_INDEX = 2;
	/**
	 * Value of msg.what for cart updates, with arg1 set to SHOP_PRODUCT_REFRESH or
	 * SHOP_PRICE_REFRESH to pick the sub-case.
	 */
	public static final int ADAPTER_SHOP_REFRESH = 100;
	public static final int SHOP_PRODUCT_REFRESH = 1;
	public static final int SHOP_PRICE_REFRESH = 2;
	private String userPhone;
	/**
	 * Cart total in yuan, product prices plus packing cost. dataInit resets it from the database
	 * and each SHOP_PRICE_REFRESH message adds a signed delta.
	 */
	private float totalPrice;
	private float beginMoney;
	private String userY;
	private String userX;
	/**
	 * Item count shown on the cart badge. consumationInit recomputes it as the sum of the stored
	 * consumation numbers.
	 */
	private int number;
	private DisplayMetrics dm;
	private ArrayList<ProductMenuItem> menuListDatas;
	private ArrayList<Product> productListDatas;
	private ArrayList<ShopConsumation> consumations;
	/**
	 * Product lists per category type id, so a category fetched once is shown again without
	 * another request.
	 */
	private HashMap<String,ArrayList<Product>> productsCache;
	
	private ScaleAnimation zoomInAnimation;
	private ScaleAnimation zoomOutAnimation;
	private Animation rotateAnimation;
	
	private float density;
	
	/**
	 * Runs on the main thread and is the only place network results touch the views. what is
	 * ADAPTER_SHOP_REFRESH for cart changes, 200 for a JSON reply and 400 for a timeout.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {	
			case ADAPTER_SHOP_REFRESH:
				switch (msg.arg1) {
				case SHOP_PRODUCT_REFRESH:
					productListAdapter.getShopOrders();
		    		productListAdapter.notifyDataSetChanged();					
					break;
				case SHOP_PRICE_REFRESH:
					// msg.obj carries the signed price change of one cart action. A non-negative
					// value counts as adding an item and a negative one as removing it.
					float tempPrice = (Float) msg.obj;
					if(tempPrice>=0){
						number = number +1;
					}else{
						number = number -1;
					}					
					// consumationInit recounts number from the database and refreshes the popup
					// list, so the badge ends up matching the stored cart.
					consumationInit();
					tvShopConsume.setText(String.valueOf(number));
					tvShopConsume.startAnimation(rotateAnimation);
					totalPrice = totalPrice+tempPrice;
					String tempTotalPrice = PriceUtils.priceSubByPoint(totalPrice+"");
					tvPrice.setText(tempTotalPrice+"元");
					// Example: totalPrice 15.5 and beginMoney 20 give a distance of 4.5, formatted
					// through PriceUtils.priceSubByPoint into the "还差…元起送" text with a gray
					// background. At 20 or more the button reads "选好了".
					if(totalPrice >= beginMoney){
						btnPay.setText("选好了");
						btnPay.setBackgroundResource(R.drawable.round_corner_view);						
					}else{
						float distance = beginMoney - totalPrice;
						String distStr = PriceUtils.priceSubByPoint(distance+"");
						btnPay.setText("还差"+distStr+"元起送");
						btnPay.setBackgroundResource(R.drawable.gray_5corner);						
					}
					break;
				}
				break;
			case 200:
				JSONObject request = (JSONObject) msg.obj;
				int status = HttpServer.getErrorCode(request.toString());
				// Only error code 1 fills the lists. Any other code dismisses the loading dialog
				// and goes to the error handling below.
				if (status == 1) {
					switch(msg.arg1){
					case TYPE_TUIJIAN_INDEX:
						shop = HttpServer.getShop(request.toString());
						dataInit();
						if (menuListDatas == null) {
							menuListDatas = new ArrayList<ProductMenuItem>();
							ProductMenuItem recomendItem = new ProductMenuItem();
							recomendItem.setTypeName("推荐菜品");
							recomendItem.setTypeId("-1");
						}
						// Server categories are appended after the "推荐菜品" entry (type id "-1")
						// seeded in onCreate, so that entry stays at index 0 until removed below.
						menuListDatas.addAll(HttpServer
								.getProductMenus(request.toString()));
						productListDatas = HttpServer.getRecomendProductData(request.toString());
						// The recommended list is shown only if it is non-empty and its first
						// product has an attribute list.
						if(Assert.listAssert(productListDatas)&&(productListDatas.get(0).getAttrList() != null)){
							if(loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
							setProductList(productListDatas);
						}else{
							// 没有推荐菜品时去掉推荐项，加载第一个分类
							menuListDatas.remove(0);
							if(!menuListDatas.isEmpty()){
								getProductsByType(menuListDatas.get(0).getTypeId());
							}else if(loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
						}
						// After the optional removal, index 0 is either the recommended entry or
						// the first real category, and the current productListDatas is cached
						// under that id. A later typed reply for the same id overwrites it.
						if(!menuListDatas.isEmpty()){
							menuKeyId = menuListDatas.get(0).getTypeId();
							productsCache.put(menuKeyId, productListDatas);
						}
						setMenuList(menuListDatas);
						break;
					case TYPED_PRODUCT_INDEX:
						if(loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						// The dialog is dismissed here because getProductsByType does not show
						// one; in the first-load path it was opened by getRecommendProducts.
						productListDatas = HttpServer.getMenuTypedProductData(request.toString(),menuKeyId);
						productsCache.put(menuKeyId, productListDatas);
						setProductList(productListDatas);
						break;
					}
				} else {
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					// For status 500004 a non-cancelable alert is shown, and either of its buttons
					// closes this screen. Every other failing status goes to HttpStatusDealition.
					if(status == 500004){
		        		final NormalAlertDialog alertDialog = new NormalAlertDialog(ShopDetailActivity.this);
		        		alertDialog.setMessageContent("很抱歉！您选择的商家不在服务范围内,请重新选择！");
		        		alertDialog.setCancelable(false);
		        		alertDialog.setCancelClickListener(new NormalAlertDialog.onClickCancelListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								finish();
							}
						});						
		        		alertDialog.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								finish();
							}
						});						
		        		alertDialog.show();
					}else{
						HttpStatusDealition.errorCodeDealer(ShopDetailActivity.this, status, request);
					}
				}
				break;
			// On timeout only the dialog is closed and a toast shown. The lists keep whatever they
			// held.
			case 400:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(ShopDetailActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
	
	/**
	 * Sets up in a fixed order. Views must exist before listeners are attached. productsCache and
	 * menuListDatas must exist before the request, because the reply handler writes into both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		editor = new ZlineEditor(this);
		db = new ZlineSqlite(this);
		dm = getResources().getDisplayMetrics();
		density = dm.density;
		componentInit();
		listenerInit();
		productsCache = new HashMap<String, ArrayList<Product>>();
		// Seeds the menu with the recommended entry whose type id "-1" marks it, so the first
		// reply can add categories after it.
		ProductMenuItem recomendItem = new ProductMenuItem();
		recomendItem.setTypeName("推荐菜品");
		recomendItem.setTypeId("-1");
		menuListDatas = new ArrayList<ProductMenuItem>();
		menuListDatas.add(recomendItem);
		// A launch through a URI supplies only the shop id. That URI must carry a numeric shopId,
		// because Integer.parseInt rejects anything else. Otherwise the full Shop is expected as
		// the serializable "shop" extra.
		Uri uri = getIntent().getData();
		if(uri != null){
			shop = new Shop();
			int shopId = Integer.parseInt(String.valueOf(UriUtils.parseUriShopInfo(uri).get("shopId")));
			shop.setShopId(shopId);
		}else{
			shop = (Shop) getIntent().getExtras().getSerializable("shop");			
		}
		// The reply to this request arrives in myHandler under TYPE_TUIJIAN_INDEX.
		getRecommendProducts();

	}
	/**
	 * Looks up the views and builds the two 350 ms scale animations around the view centre. It
	 * also builds the cart popup, since later code uses consumeAdapter.
	 */
	private void componentInit() {
		loadingDialog = new NormalLoadingDialog(ShopDetailActivity.this);
		loadingDialog.setCancelable(true);
		parentLayout = (RelativeLayout) findViewById(R.id.parent);
		secParentLayout = (RelativeLayout) findViewById(R.id.sec_parent);
		backRl = (RelativeLayout) findViewById(R.id.back_rl);
		shopActivityIntroRl = (RelativeLayout) findViewById(R.id.activity_info_layer);
		ivDelete = (ImageView) findViewById(R.id.iv_delete);
		ivAnnounce = (ImageView) findViewById(R.id.iv_announce);
		tvAnnounce = (TextView) findViewById(R.id.tv_announce);
		rlvMenuList = (ListView) findViewById(R.id.list_menu);
		rlvProductList = (ListView) findViewById(R.id.list_product);
		btnPay = (Button) findViewById(R.id.btn_pay);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvName = (TextView) findViewById(R.id.tv_sdl_title);
		tvShopConsume = (TextView) findViewById(R.id.tv_order_nums_detail);
		tvProductNotation = (TextView) findViewById(R.id.tv_product_notation);
		loadingBar = (ProgressBar) findViewById(R.id.load_view);
		// Shrinks the content to 95% and keeps that size (fillAfter) while the popup is open.
		// zoomOutAnimation reverses it.
		zoomInAnimation = new ScaleAnimation(1.0f,0.95f,1.0f,0.95f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		zoomInAnimation.setDuration(350);
		zoomInAnimation.setFillAfter(true);
		zoomOutAnimation = new ScaleAnimation(0.95f,1.0f,0.95f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		zoomOutAnimation.setDuration(350);
		zoomOutAnimation.setFillAfter(true);
		popWindowInit();
	}

	 
	/**
	 * A menu tap highlights the row, then shows cached products for that type id or clears the
	 * product list and fetches them.
	 */
	private void listenerInit() {
		backRl.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		tvName.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		tvShopConsume.setOnClickListener(this);
		rlvMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				menuListAdapter.setSelectedOnes(position);
				menuListAdapter.notifyDataSetChanged();
				menuKey = menuListDatas.get(position).getTypeName();
				menuKeyId = menuListDatas.get(position).getTypeId();
				// A cached but empty list counts as a miss, so the category is requested again.
				if(Assert.mapAssert(productsCache) && Assert.listAssert(productsCache.get(menuKeyId))){
					productListDatas = productsCache.get(menuKeyId);
					setProductList(productListDatas);
				}else{
					productListAdapter.setData(null);
					productListAdapter.notifyDataSetChanged();
					getProductsByType(menuListDatas.get(position).getTypeId());
				}				
			}
		});
	}

	

	/**
	 * Shows the promotion bar only when Assert.stringAssert accepts the shop's promotion text,
	 * otherwise hides it.
	 */
	private void discountLayerInit() {
		String str = shop.getPromotionInfo();
		if(Assert.stringAssert(str, null)){
			shopActivityIntroRl.setVisibility(View.VISIBLE);
			tvAnnounce.setText(str);
		}else{
			shopActivityIntroRl.setVisibility(View.GONE);			
		}
	}

	/**
	 * Reloads this shop's stored consumations into the popup adapter and sums their numbers for
	 * the badge. An empty result gives 0.
	 */
	private void consumationInit(){
		consumations = db.getShopConsumations(shop.getShopId());
		consumeAdapter.setData(consumations);
		consumeAdapter.notifyDataSetChanged();
		number = 0;
		for(ShopConsumation temp:consumations){
			number = number+temp.getNumber();
		}
		tvShopConsume.setText(number+"");
	}
	
	/**
	 * Inflates the full-screen cart popup. Touching either translucent area closes it, and its pay
	 * button does the same hand-off as btn_pay.
	 */
	private void popWindowInit() {
		windowView = LayoutInflater.from(this).inflate(R.layout.pop_shopconsumation_layout, null);
		consumeList = (ListView) windowView.findViewById(R.id.lv_consume_list);
		blackAlphaView = windowView.findViewById(R.id.view_black_apha);
		bottomAlphaView = windowView.findViewById(R.id.view_bottom_apha);
		bottomBtnPay = (Button) windowView.findViewById(R.id.btn_pay);
		consumeAdapter = new ShopDetailConsumeAdapter(ShopDetailActivity.this);
		consumeList.setAdapter(consumeAdapter);
		shopConsumeWindow = new PopupWindow(windowView);
		shopConsumeWindow.setHeight(LayoutParams.FILL_PARENT);
		shopConsumeWindow.setWidth(LayoutParams.FILL_PARENT); 
		// A background drawable together with focusable and outside-touchable lets the popup close
		// on touches outside its content.
		shopConsumeWindow.setBackgroundDrawable(new BitmapDrawable());
		shopConsumeWindow.setFocusable(true);
		shopConsumeWindow.setOutsideTouchable(true);
		blackAlphaView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		bottomAlphaView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		bottomBtnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shopConsumeWindow.dismiss();
				Global.RADIO_ID = R.id.rb_car;
				Global.ACTIVITY_INFO = "shop_detail";
				Global.IDS = shop.getShopId();
				Intent intent = new Intent(ShopDetailActivity.this,MainActivity.class);
				startActivity(intent);			
				finish();
			}
		});
		// Restores the content scale and the badge styling that showWindow and the badge tap
		// applied.
		shopConsumeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {
				secParentLayout.startAnimation(zoomOutAnimation);
				tvShopConsume.setBackgroundResource(R.drawable.icn_store_totalnumberbg_normal);
				tvShopConsume.setTextColor(Color.parseColor("#fe4c5a"));
			}
		});
	}

	/**
	 * Copies the main pay button's text and state into the popup's pay button before showing the
	 * popup over parentLayout.
	 */
	private void showWindow(){
		secParentLayout.startAnimation(zoomInAnimation);
		shopConsumeWindow.setAnimationStyle(R.style.dialog_anim);
		String payStr = btnPay.getText().toString();
		bottomBtnPay.setText(payStr);
		// Chooses the background by text length: "选好了" has 3 characters and gets the active
		// background, while any "还差…元起送" text is longer and gets the gray one.
		if (payStr.length() > 3) {
			bottomBtnPay.setBackgroundResource(R.drawable.gray_5corner);
		} else {
			bottomBtnPay.setBackgroundResource(R.drawable.round_corner_view);
		}
		shopConsumeWindow.showAtLocation(parentLayout, Gravity.TOP, 0, 0);
	}

	private void closeWindow() {
		shopConsumeWindow.dismiss();
	}

	
	/**
	 * Called from onResume and from the first reply. It restores the total, the shortfall text and
	 * the badge from the database, so it depends on shop already being set.
	 */
	public void dataInit() {
		userY = editor.getExtra("user_y", "");
		userX = editor.getExtra("user_x", "");
		beginMoney = shop.getDeliveryBeginMoney();
		totalPrice = 0;
		HashMap<String,String> consumeMap = db.getShopConsumes(String.valueOf(shop.getShopId()));
		// With a stored cart, the total is product price plus packing cost. A positive distMon
		// means the minimum order is not yet reached. With no stored cart the price is blank and
		// the button is active.
		if(Assert.mapAssert(consumeMap)){
			totalPrice = Float.parseFloat(consumeMap.get("totalProdPrice"));
			float totalPackCost = Float.parseFloat(consumeMap.get("totalPackCost"));
			totalPrice += totalPackCost;
			float distMon = Float.parseFloat(consumeMap.get("distMon"));
			String totalPriceStr = PriceUtils.priceSubByPoint(totalPrice+"");
			tvPrice.setText(totalPriceStr+"元");
			// Example: distMon 3.0 shows "还差" plus the formatted 3.0 and "元起送" on a gray button. A
			// distMon of 0 or less shows "选好了".
			if(distMon>0){
				String distMonStr = PriceUtils.priceSubByPoint(distMon+"");
				btnPay.setText("还差"+distMonStr+"元起送");
				btnPay.setBackgroundResource(R.drawable.gray_5corner);				
			}else{
				btnPay.setText("选好了");
				btnPay.setBackgroundResource(R.drawable.round_corner_view);				
			}
		}else{
			tvPrice.setText("");
			btnPay.setText("选好了");
			btnPay.setBackgroundResource(R.drawable.round_corner_view);				
		}
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_360);
		tvShopConsume.startAnimation(rotateAnimation);
		consumationInit();
		tvName.setText(shop.getShopName());
		discountLayerInit();
	}
	
	
	/**
	 * Refreshes the cart state whenever the screen returns, for example after the cart is changed
	 * in another screen. Adapter orders are reloaded only when products are already shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("ShopDetailActivity");
		dataInit();
		if(productListAdapter != null){
			if(productListAdapter.getCount()>0){
				productListAdapter.getShopOrders();
				productListAdapter.notifyDataSetChanged();	
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("ShopDetailActivity");
	}

	/**
	 * The pay button stores the radio id, the origin tag "shop_detail" and the shop id in Global,
	 * then starts MainActivity and closes this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_rl:
			// When the origin tag is "shop_car", it is cleared and CategoryActivity is opened
			// before this screen finishes.
			if(Global.ACTIVITY_INFO.equals("shop_car")){
				Global.ACTIVITY_INFO = "";
				Intent intent = new Intent(this,CategoryActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.tv_sdl_title:
			Intent intent = new Intent(this,ShopIntroductionActivity.class);
			intent.putExtra("shop", shop);
			startActivity(intent);
			break;
		case R.id.iv_delete:
			shopActivityIntroRl.setVisibility(View.GONE);
			break;
		case R.id.btn_pay:
			Global.RADIO_ID = R.id.rb_car;
			Global.ACTIVITY_INFO = "shop_detail";
			Global.IDS = shop.getShopId();
			Intent gotoMain = new Intent(this,MainActivity.class);
			startActivity(gotoMain);
			finish();
			break;
		case R.id.tv_order_nums_detail:
			// The popup opens only when the badge text is not "0", so an empty cart never shows
			// it.
			if(!tvShopConsume.getText().equals("0")){
				showWindow();
				tvShopConsume.setBackgroundResource(R.drawable.icn_store_totalnumberbg_sel);
				tvShopConsume.setTextColor(Color.parseColor("#ffffff"));
			}
			break;
		}
	}

	
	public void setMenuList(ArrayList<ProductMenuItem> menus) {
		menuListAdapter = new ShopDetailMenuListAdapter(this, menus);
		rlvMenuList.setAdapter(menuListAdapter);
	}
	
	/**
	 * Toggles between the empty-state notice and the list depending on Assert.listAssert.
	 */
	public void setProductList(ArrayList<Product> products) {
		if(!(Assert.listAssert(products))){
			tvProductNotation.setVisibility(View.VISIBLE);
			rlvProductList.setVisibility(View.GONE);
		}else{
			tvProductNotation.setVisibility(View.GONE);
			rlvProductList.setVisibility(View.VISIBLE);
		}
		// A single adapter is created once and then reused through setData. It is given the badge
		// view and myHandler, which processes its ADAPTER_SHOP_REFRESH messages.
		if(productListAdapter == null){
			productListAdapter = new ShopDetailProductListAdapter(this, products, userPhone, shop);
			productListAdapter.setShopCart(tvShopConsume);
			productListAdapter.setParentHandler(myHandler);
		}else{
			productListAdapter.setData(products);
		}
		rlvProductList.setAdapter(productListAdapter);
	}
	
	/**
	 * Scales the whole parentLayout, unlike showWindow, which scales only secParentLayout.
	 */
	public void windowZoomIn(){
		parentLayout.startAnimation(zoomInAnimation);
	}
	
	public void windowZoomOut(){
		parentLayout.startAnimation(zoomOutAnimation);
	}
	
	/**
	 * Sends the shop id, client flag, the stored user coordinates and city id, wrapped under a
	 * "params" key as a UTF-8 JSON body. The loading dialog it opens is closed in every reply
	 * branch of myHandler.
	 */
	private void getRecommendProducts(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		final String userX = editor.getExtra("user_x", "");
		final String userY = editor.getExtra("user_y", "");
		String cityId = editor.getExtra("city_id", "");
		params.put("shopId", shop.getShopId());
		params.put("clientFlag", "YOUR_CLIENT_FLAG");
		params.put("userX", userX);
		params.put("userY", userY);
		params.put("cityId", cityId);
		HashMap<String, Object> parentParams = new HashMap<String, Object>();
		parentParams.put("params", params);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(parentParams), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("apiPost", "url is http://api.example/ws/handset/v3/shop/shopDetail");
		Log.d("apiPost", "params is " + new Gson().toJson(parentParams));
		loadingDialog.show();
		HttpServer.doAsyncPost2("/shop/shopDetail",
				ShopDetailActivity.this, entity, myHandler, TYPE_TUIJIAN_INDEX);
	}
	
	/**
	 * Requests the products of one category type. The reply is handled under TYPED_PRODUCT_INDEX
	 * and stored under the current menuKeyId.
	 */
	private void getProductsByType(String typeId){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("clientFlag", "YOUR_CLIENT_FLAG");
		params.put("shopId", shop.getShopId());
		params.put("shopProdTypeId", String.valueOf(typeId));
		HashMap<String, Object> parentParams = new HashMap<String, Object>();
		parentParams.put("params", params);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(parentParams), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("apiPost", "url is http://api.example/ws/handset/v3/shop/productList");
		Log.d("apiPost", "param is " + new Gson().toJson(parentParams));
		HttpServer.doAsyncPost2("/shop/productList", 
				ShopDetailActivity.this,entity,
				myHandler,TYPED_PRODUCT_INDEX);
	}

	/**
	 * The superclass call finishes the screen. The loading dialog is then dismissed and the
	 * back-button logic still runs, including the "shop_car" redirect.
	 */
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    if(loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		onClick(backRl);
	}

}
