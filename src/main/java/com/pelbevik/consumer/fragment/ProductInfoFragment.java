/*
 * Shows one product's detail page and lets the user favourite it or add it to the local shopping
 * cart. On each resume it reads the saved location and token, takes the product id from
 * ProductDetailActivity's static productFlag, and posts a detail request; mHandler parses the
 * reply into currentProduct, a ShopDetail, the delivery rows, the order's delivery method and
 * intentShop. When a token is saved it also asks whether the product is already favourited, and
 * mHandler3 sets isCollectedFlag, which onClick then uses to choose between the insert request
 * (answered by mHandler2) and the delete request (answered by mHandler4). Adding to the cart
 * writes straight to the local database when the product has a single attribute with no spec or
 * taste; otherwise it opens the attribute dialog, whose views are looked up once in onCreateView.
 * The cart badge is the sum of purchaseNum over the stored ProductAttr rows.
 */
package com.pelbevik.consumer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.LogInActivity;
import com.pelbevik.consumer.activity.ProductDetailActivity;
import com.pelbevik.consumer.activity.ShopProductListActivity;
import com.pelbevik.consumer.activity.ShoppingCarActivity;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.DeliveryMethord;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.ShopDetail;
import com.pelbevik.consumer.entity.TerminalDeliveryMethod;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalProduct;
import com.pelbevik.consumer.logic.CommonLogicUtils;
import com.pelbevik.consumer.logic.DBOperUtils;
import com.pelbevik.consumer.logic.InterSelect;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.HandlerManager;
import com.pelbevik.consumer.utils.PriceUtils;
import com.pelbevik.consumer.utils.ViewFindUtils;
import com.pelbevik.consumer.view.DialogPopWidget.ProductAttrSelectDialog;
import com.pelbevik.consumer.view.FlowLayout.FlowLayout;
import com.pelbevik.consumer.view.ZlineLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ProductInfoFragment extends BaseFragment implements OnClickListener{
	private static final String TAG=ProductInfoFragment.class.getSimpleName();
	private View view;
	private Context context;
	private ImageView productPicIv;
	private TextView productNameTv;
	private ImageView productShopCartIv;
	private TextView shopCartNumTv;
	private TextView goinShopTv;
	private TextView shopNameTv;
	private TextView collectNumsTv;
	private TextView goodCommentsTv;
	private TextView salesAmountTv;
	private TextView monthSalesTv;
	private TextView monthCollectTv;
	private TextView stockTv;
	private TextView promotionPriceTv;
	private TextView originalPriceTv;
	private TextView packageCostTv;
	private TextView collectTv;
	private TextView addToCartTv;

	private TextView lineDeliveryTv;
	private TextView lineFeeTv;
	private LinearLayout selfDeliveryLl;
	private TextView selfDeliveryTv;
	private TextView selfFeeTv;
	/**
	 * Holds the last string built by checkDistance; each call overwrites it.
	 */
	private String text;
	private String productId;
	/**
	 * 0 means not favourited and 1 means favourited; as an int field it starts at 0, so a tap
	 * before mHandler3 answers sends an insert request.
	 */
	private int isCollectedFlag;

	/**
	 * The editor is created in onResume, and the user's location strings and token are read from
	 * it there; each is the empty string when nothing is saved.
	 */
	private ZlineEditor editor;
	private String userYstring;
	private String userXstring;

	/**
	 * Favourite count taken from the detail reply; the favourite handlers redraw the count line
	 * from it without changing it.
	 */
	private int colletion;
	/**
	 * An empty token means the user is not logged in; onClick and onResume test it with equals, so
	 * it must be read in onResume before any click.
	 */
	private String userToken;
	private LinearLayout ll_spec;
	private LinearLayout ll_taste;
	private FlowLayout layout_spec;
	private FlowLayout layout_taste;
	private TextView tv_price_sum;
	private LinearLayout ll_product_logo;
	private ImageView iv_product_logo;
	private TextView tv_product_name;
	private TextView tv_price_range;
	private TextView tv_price_with_line;
	/**
	 * deliveryMethodInit fills both objects, and the order keeps a reference to this same
	 * deliveryMethod object.
	 */
	private TerminalOrder order = new TerminalOrder();
	private TerminalDeliveryMethod deliveryMethod = new TerminalDeliveryMethod();

	private TextView tv_add_to_shopping_cart;
	private TextView tv_num;
	private ImageView iv_plus;
	private ImageView iv_minus;
	/**
	 * Stays null until a detail reply has been parsed; it is the shop handed to the shop list
	 * screen.
	 */
	private Shop intentShop;
	private ProductAttrSelectDialog productAttrSelectDialog;
	private ZlineLoadingView loadingView;
	private ScrollView scrollSv;
	/**
	 * Stays null until a detail reply has been parsed; the add-to-cart click reads its attrList.
	 */
	private Product currentProduct;
	private TextView productDescTv;




	/**
	 * Filled by deliveryMethodInit from the shop detail and passed with the selected attribute
	 * when the dialog adds to the cart.
	 */
	private Shop shop = new Shop();
	private TerminalProduct product =new TerminalProduct();

	/**
	 * Each request passes its own handler, so every reply reaches the parser for that endpoint;
	 * the handlers are built with no Looper argument and so bind to the thread that constructs the
	 * fragment.
	 */
	private mHandler myHandler = new mHandler();
	private mHandler2 myHandler2=new mHandler2();
	private mHandler3 myHandler3=new mHandler3();
	private mHandler4 myHandler4=new mHandler4();

	public static ProductInfoFragment newInstance() {
		return new ProductInfoFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views must be bound before setTotalProductNum writes the badge, and the dialog is built
		// once per view so that findDialogView can cache its child views for later openings.
		view = inflater.inflate(R.layout.product_info_fragment, container,
				false);
		context = getActivity();
		Log.d("TAG  PRODUCT",""+product.getProductId());
		initViews();
		setTotalProductNum();
		productAttrSelectDialog = new ProductAttrSelectDialog(context, null);
		findDialogView(productAttrSelectDialog);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// 绑定控件ID
	private void initViews() {
		// This fragment is the click listener for four views: shop entry, add to cart, favourite
		// and cart icon; onClick switches on their ids.
		goinShopTv = (TextView) view.findViewById(R.id.tv_goin_shop);
		goinShopTv.setOnClickListener(this);
		addToCartTv = (TextView) view.findViewById(R.id.tv_add_to_cart);
		addToCartTv.setOnClickListener(this);
		productPicIv = (ImageView) view.findViewById(R.id.iv_product_pic);
		productNameTv = (TextView) view.findViewById(R.id.tv_product_name);
		shopNameTv = (TextView) view.findViewById(R.id.tv_shop_name);
		lineDeliveryTv = (TextView) view.findViewById(R.id.tv_line_delivery);
		lineFeeTv = (TextView) view.findViewById(R.id.tv_line_fee);
		selfDeliveryLl = (LinearLayout) view.findViewById(R.id.ll_self_delivery);
		selfDeliveryTv = (TextView) view.findViewById(R.id.tv_self_delivery);
		selfFeeTv = (TextView) view.findViewById(R.id.tv_self_fee);
		collectNumsTv = (TextView) view.findViewById(R.id.tv_collect_nums);
		goodCommentsTv = (TextView) view.findViewById(R.id.tv_good_comments);
		salesAmountTv = (TextView) view.findViewById(R.id.tv_sales_amount);
		monthSalesTv = (TextView) view.findViewById(R.id.tv_month_sales);
		monthCollectTv = (TextView) view.findViewById(R.id.tv_month_collect);
		stockTv = (TextView) view.findViewById(R.id.tv_stock);
		productDescTv = (TextView) view.findViewById(R.id.tv_product_description);
		promotionPriceTv = (TextView) view.findViewById(R.id.tv_promotoin_price);
		originalPriceTv = (TextView) view.findViewById(R.id.tv_orignal_price);
		// The original price is struck through and is shown only for promotion products.
		originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		packageCostTv = (TextView) view.findViewById(R.id.tv_package_cost);
		collectTv = (TextView) view.findViewById(R.id.tv_collect);
		collectTv.setOnClickListener(this);
		loadingView = (ZlineLoadingView) view.findViewById(R.id.zldv_loading);
		scrollSv = (ScrollView) view.findViewById(R.id.sv_scroll);
		productShopCartIv = (ImageView) view.findViewById(R.id.iv_product_shop_cart);
		shopCartNumTv = (TextView) view.findViewById(R.id.tv_product_shop_cart_num);
		productShopCartIv.setOnClickListener(this);
	}

	/**
	 * Hides the content while the detail request runs; only a 200 reply calls loadingEnd, so after
	 * a 400 reply the loading view stays up.
	 */
	private void loadingStart() {
		loadingView.setVisibility(View.VISIBLE);
		scrollSv.setVisibility(View.GONE);
	}
	private void loadingEnd() {
		loadingView.setVisibility(View.GONE);
		scrollSv.setVisibility(View.VISIBLE);
	}


	@Override
	public String getFragmentName() {
		return TAG;
	}

	// 初始化商品详情的数据
	public void initData() {
		try {

			HashMap<String, String> childParam = new HashMap<String, String>();
			HashMap<String, HashMap<String, String>> requestParam = new HashMap<String, HashMap<String, String>>();

			childParam.put("productId", productId);
			childParam.put("userX", userXstring);
			childParam.put("userY", userYstring);
			childParam.put("source", "4");

			requestParam.put("params", childParam);
			Log.d("product pic", " post param is: "
					+ new Gson().toJson(requestParam));
			StringEntity entity = new StringEntity(
					new Gson().toJson(requestParam), "utf-8");
			HttpServer.doAsyncPost2("/shop/productdetail", context,
					entity, myHandler, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断距离来转换
	public String checkDistance(double distance) {
		if (distance >= 1000) {
			double fc = distance / 1000;
			String str = String.valueOf(fc);
			int count = str.indexOf('.') + 1;
			str = str.substring(0, count + 1);
			text = str + "km";
		} else {
			text = distance + "m";
		}
		return text;
	}


	// 取消收藏商品
	public void deleteCollectProduct() {
		try {

			HashMap<String, String> childParam = new HashMap<String, String>();
			HashMap<String, HashMap<String, String>> requestParam = new HashMap<String, HashMap<String, String>>();
			childParam.put("userToken", userToken);
			childParam.put("type", "1");
			childParam.put("favouriteThingId", productId);

			requestParam.put("params", childParam);
			Log.d("delete collect", " post param is: "
					+ new Gson().toJson(requestParam));
			StringEntity entity = new StringEntity(
					new Gson().toJson(requestParam), "utf-8");
			HttpServer.doAsyncPost2("/favourite/deleteOne", context,
					entity, myHandler4, -1);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断该商品是否被收藏过
	public void isCollected() {
		try {

			HashMap<String, String> childParam = new HashMap<String, String>();
			HashMap<String, HashMap<String, String>> requestParam = new HashMap<String, HashMap<String, String>>();
			childParam.put("userToken", userToken);
			childParam.put("objectId", productId);
			requestParam.put("params", childParam);
			Log.d("collect product", " post param is: "
					+ new Gson().toJson(requestParam));
			StringEntity entity = new StringEntity(
					new Gson().toJson(requestParam), "utf-8");
			HttpServer.doAsyncPost2("/shop/collected", context,
					entity, myHandler3, -1);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The parameter shadows the shop field, so this.shop is the field being filled. The order
	 * quantity starts at 1, and the phone comes from the editor, so onResume must have created the
	 * editor first.
	 */
	private void deliveryMethodInit(ShopDetail shop) {
		// 商家信息
		this.shop.setShopName(shop.getShopName());
		this.shop.setShopId(shop.getShopId());
		this.shop.setFreePost(shop.getFreePost());
		this.shop.setCutPost(shop.getCutPost());
		// 配送方式的信息
		order.setDeliveryMethod(deliveryMethod);
		order.setShop(this.shop);
		order.setUserPhone(editor.getExtra("user_phone", ""));
		order.setNumber(1);
		order.setShopId(shop.getShopId());
		// 选取与商家配送类型一致的配送方式
		int deliveryMethodType = shop.getDeliveryMethodType();
		// Copies the delivery method whose type matches the shop's type; if several match, the
		// last wins, and if none match, deliveryMethod keeps its earlier values. A non-numeric fee
		// or id makes parseFloat or parseLong throw into mHandler's catch, so the shop rows after
		// this call are not filled.
		for (DeliveryMethord temp : shop.getDeliveryMethods()) {
			if (temp.getDeliveryMethodType() == deliveryMethodType) {
				deliveryMethod.setBeginMoney(Float.parseFloat(temp.getBeginMoney()));
				deliveryMethod.setDeliveryFee(Float.parseFloat(temp.getDeliveryFee()));
				deliveryMethod.setDeliveryMethodType(shop.getDeliveryMethodType());
				deliveryMethod.setDeliveryPhone(temp.getDeliveryPhone());
				deliveryMethod.setShopId(shop.getShopId());
				deliveryMethod.setDeliveryMethodId(Long.parseLong(temp
						.getDeliveryMethodId()));
			}
		}
	}

	/**
	 * 收藏商品
	 */
	public void collectProduct() {

		try {

			HashMap<String, String> childParam = new HashMap<String, String>();
			HashMap<String, HashMap<String, String>> requestParam = new HashMap<String, HashMap<String, String>>();
			childParam.put("userToken", userToken);
			childParam.put("type", "1");
			childParam.put("favouriteThingId", productId);

			requestParam.put("params", childParam);
			Log.d("collect ", " post param is: "
					+ new Gson().toJson(requestParam));
			StringEntity entity = new StringEntity(
					new Gson().toJson(requestParam), "utf-8");
			HttpServer.doAsyncPost2("/favourite/insertOne", context, entity,
					myHandler2, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View clickedView) {
		HashMap<String, String> map;
		switch (clickedView.getId()) {
			// Disables the favourite button until a 200 reply re-enables it, and picks insert or
			// delete from isCollectedFlag, logging an analytics event whose type tells the two
			// apart. Without a token it opens the login screen instead.
			case R.id.tv_collect:
				if (!userToken.equals("")) {
					collectTv.setClickable(false);
					if (isCollectedFlag == 0) {
						map = new HashMap<>();
						map.put("type", "收藏");
						MobclickAgent.onEvent(getActivity(),"V2_Product_click_collect",map);
						collectProduct();
					} else if (isCollectedFlag == 1) {
						map = new HashMap<>();
						map.put("type", "取消收藏");
						MobclickAgent.onEvent(getActivity(),"V2_Product_click_collect",map);
						deleteCollectProduct();
					}

				} else {
					Intent intent = new Intent(getActivity(), LogInActivity.class);
					getActivity().startActivity(intent);
				}

				break;

			case R.id.tv_goin_shop:

				// intentShop is sent under the key "shop"; before any detail reply has been parsed
				// it is null.
				Intent intent = new Intent(getActivity(),
						ShopProductListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shop", intentShop);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

				break;
			case R.id.iv_product_shop_cart:
				Intent shopCarIntent = new Intent(context, ShoppingCarActivity.class);
				context.startActivity(shopCarIntent);
				break;


			case R.id.tv_add_to_cart:

				// Depends on currentProduct from the detail reply. A single attribute with no
				// style goes straight into the database with currentProduct.shop, while the dialog
				// path uses the shop field filled by deliveryMethodInit.
				if(isNoStyle(currentProduct.attrList)){
					ProductAttr productAttr = currentProduct.attrList.get(0);
					DBOperUtils.ProductSave.add(context,currentProduct.shop,currentProduct,productAttr);
					setTotalProductNum();
					com.pelbevik.consumer.utils.T.showShort(context, "成功加入购物车");
				}else{
					showProductAttrSelectDialog(currentProduct);
				}

				break;
			default:
				break;
		}
	}

	/**
	 * True only for exactly one attribute whose two dict fields are both null; two attributes give
	 * false even when both dicts are null.
	 */
	private boolean isNoStyle(ArrayList<ProductAttr> attrList) {
		if(attrList.size() == 1 && attrList.get(0).dictOne == null && attrList.get(0).dictTwo == null ){
			return true;
		}
		return false;
	}

	/**
	 * Math.random is in [0,1), so a count below 20 yields 20 to 49, and otherwise collect to
	 * collect+99, e.g. 50 yields 50 to 149.
	 */
	public int randomNums(int collect) {
		int nums = 0;
		if (collect < 20) {
			nums = (int) (Math.random() * 30 + 20);
		} else {
			nums = (int) (Math.random() * 100 + collect);
		}
		return nums;
	}

	@Override
	public void onResume() {
		super.onResume();
		editor=new ZlineEditor(getActivity());
		userYstring = editor.getExtra("user_y", "");
		userXstring = editor.getExtra("user_x", "");
		Product product=ProductDetailActivity.productFlag;
		userToken = editor.getExtra("user_first_token", "");
		productId = "" + product.getProductId();
		loadingStart();
		initData();

		if (!userToken.equals("")) {
			isCollected();
		}
	}

	/**
	 * Caches the dialog's child views in fields; showProductAttrSelectDialog dereferences them, so
	 * this must run first.
	 */
	private void findDialogView(ProductAttrSelectDialog productAttrSelectDialog) {

		View dialogDecorView = productAttrSelectDialog.getWindow().getDecorView();
		ll_spec = ViewFindUtils.find(dialogDecorView,R.id.ll_spec);
		layout_spec = ViewFindUtils.find(dialogDecorView,R.id.layout_spec);
		ll_taste = ViewFindUtils.find(dialogDecorView,R.id.ll_taste);
		layout_taste = ViewFindUtils.find(dialogDecorView,R.id.layout_taste);
		iv_plus = ViewFindUtils.find(dialogDecorView,R.id.iv_plus);
		iv_minus = ViewFindUtils.find(dialogDecorView,R.id.iv_minus);
		tv_add_to_shopping_cart = ViewFindUtils.find(dialogDecorView,R.id.tv_add_to_shopping_cart);
		tv_num = ViewFindUtils.find(dialogDecorView,R.id.tv_num);
		tv_price_sum = ViewFindUtils.find(dialogDecorView,R.id.tv_price_sum);
		tv_product_name = ViewFindUtils.find(dialogDecorView,R.id.tv_product_name);
		tv_price_range = ViewFindUtils.find(dialogDecorView,R.id.tv_price_range);
		tv_price_with_line = ViewFindUtils.find(dialogDecorView,R.id.tv_price_with_line);
		ll_product_logo = ViewFindUtils.find(dialogDecorView,R.id.ll_product_logo);
		iv_product_logo = ViewFindUtils.find(dialogDecorView,R.id.iv_product_logo);

	}
	/**
	 * The starting total is filled only when there is a single attribute: its promotion price when
	 * extIsCuxiao is 1, else its price, e.g. 12.5 with no promotion shows "￥12.5". With several
	 * attributes it shows "￥0.0" until one is chosen, and the quantity resets to "1".
	 */
	public void showProductAttrSelectDialog(final Product product) {

		tv_product_name.setText(product.productName);
		//商品原价和促销价的显示
		CommonLogicUtils.setPrice(product,tv_price_range,tv_price_with_line);
		ll_product_logo.setVisibility(View.GONE);
		float price=0;
		if ( product.attrList.size() == 1) {
			ProductAttr productAttrs = product.attrList.get(0);
			if(productAttrs.extIsCuxiao ==1) {
				price=productAttrs.promotionPrice;
			}else {
				price=productAttrs.price;
			}
		}
		tv_price_sum.setText("￥" + price);
		tv_num.setText("1");

		// A new InterSelect is built on each opening, and the click listeners below are set again,
		// replacing the previous ones, so only the latest selection object is used. onSelect
		// resets purchaseNum to 1 on the chosen ProductAttr, which is the object held in
		// product.attrList.
		final InterSelect interSelect = new InterSelect(context, product.attrList, ll_spec,
				layout_spec, ll_taste, layout_taste);
		interSelect.setOnProductAttrsSelectL(new InterSelect.OnProductAttrsSelectL() {
			@Override
			public void onSelect(ProductAttr productAttr) {
				if (productAttr == null){
					tv_price_sum.setText("￥0.0");
					tv_num.setText("1");
				}else {
					if(productAttr.extIsCuxiao ==1) {
						tv_price_sum.setText("￥" + productAttr.promotionPrice);
					}else{
						tv_price_sum.setText("￥" + productAttr.price);
					}
					productAttr.purchaseNum = 1;
				}
			}
		});
		// Needs a selected attribute; the total is unit price times count, e.g. 12.5 at count 3
		// shows "￥37.5".
		iv_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductAttr productAttr = interSelect.getCurrentProductAttr();
				if(productAttr == null) {
					com.pelbevik.consumer.utils.T.showShort(context, "请选择规格或者风味");
				}else {
					productAttr.purchaseNum++;

					tv_num.setText("" + productAttr.purchaseNum);
					if(productAttr.extIsCuxiao ==1) {
						tv_price_sum.setText("￥" + productAttr.promotionPrice * productAttr.purchaseNum);
					}else{
						tv_price_sum.setText("￥" + productAttr.price * productAttr.purchaseNum);
					}
				}
			}
		});

		// The count never goes below 1: at 1, or with nothing selected, the minus button closes
		// the dialog instead.
		iv_minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductAttr productAttr = interSelect.getCurrentProductAttr();
				if (productAttr != null && productAttr.purchaseNum!=1) {
					productAttr.purchaseNum--;
					tv_num.setText("" + productAttr.purchaseNum);
					if(productAttr.extIsCuxiao ==1) {
						tv_price_sum.setText("￥" + productAttr.promotionPrice * productAttr.purchaseNum);
					}else{
						tv_price_sum.setText("￥" + productAttr.price * productAttr.purchaseNum);
					}

				} else {
					productAttrSelectDialog.dismiss();
				}
			}
		});


		// Stores the selected attribute with its current purchaseNum, then refreshes the badge
		// before closing the dialog.
		tv_add_to_shopping_cart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductAttr productAttr = interSelect.getCurrentProductAttr();
				if(productAttr == null) {
					com.pelbevik.consumer.utils.T.showShort(context, "请选择规格或者风味");
				}else{
					DBOperUtils.ProductSave.add(context,shop,product,productAttr);
					setTotalProductNum();
					productAttrSelectDialog.dismiss();
					com.pelbevik.consumer.utils.T.showShort(context, "成功加入购物车");

				}

			}
		});

		productAttrSelectDialog.show();
	}

	/**
	 * Sums purchaseNum over the rows the query returns, e.g. rows with 2 and 3 show "5"; a null or
	 * empty result shows "0".
	 */
	private void setTotalProductNum() {
		ArrayList<ProductAttr> attrs = Dao.create(context).query(ProductAttr.class,null,null);
		int num=0;
		if(attrs!=null && attrs.size()>0){
			for(ProductAttr productAttr : attrs){
				num +=productAttr.purchaseNum;
			}
		}
		shopCartNumTv.setText(num +"");
	}

	/**
	 * 处理商品详情的数据
	 */
	class mHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the user has left finds no activity; the same holds in the
			// handlers below.
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
				case 200:
					// The payload sits under "response"; only errorCode 1 fills the page. Any
					// exception in the block skips the remaining steps but still reaches
					// loadingEnd.
					JSONObject response = (JSONObject) msg.obj;
					Log.d("DETAIL", "" + "response-->:" + response);

					try {
						JSONObject getResponse = response.getJSONObject("response");

						if (getResponse.getInt("errorCode") == 1) {
							HashMap<String, String> mapMob = new HashMap<>();
							mapMob.put("view","商品信息");
							MobclickAgent.onEvent(getActivity(),"V2_ProductDetail_expose",mapMob);
							JSONObject jsonObject;
							// 得到商品详细信息
							jsonObject = getResponse.getJSONObject("product");
							Gson gson=new Gson();
							//用gson解析
							currentProduct = gson.fromJson(jsonObject.toString(), new TypeToken<Product>() {}.getType());
							// Promotion prices are adjusted before anything is displayed or saved
							// to recent browsing.
							PriceUtils.replacePromotionPrice(currentProduct);
							if(currentProduct != null){
								DBOperUtils.RecentBrowsing.add(context,currentProduct);
							}

							Picasso.with(getActivity()).load(
									currentProduct.getImageUrl())
									.into(productPicIv);
							productNameTv.setText(currentProduct.getProductName());
							String saleNum="月销量 "+currentProduct.getSales()+"件";
							SpannableStringBuilder styleSaleNum=new SpannableStringBuilder(saleNum);
							// The colour span runs from just after the character before the count
							// up to the final character, so it covers the leading space and the
							// sales count.
							styleSaleNum.setSpan(new ForegroundColorSpan(Color.parseColor("#f87373")),saleNum.indexOf("量")+1,saleNum.indexOf("件"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							monthSalesTv.setText(styleSaleNum);
							String monthcollected="收藏"+currentProduct.getCollectedNum()+"次";
							SpannableStringBuilder styleMonthCollectedNum=new SpannableStringBuilder(monthcollected);
							styleMonthCollectedNum.setSpan(new ForegroundColorSpan(Color.parseColor("#f87373")),monthcollected.indexOf("藏")+1,monthcollected.indexOf("次"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							monthCollectTv.setText(styleMonthCollectedNum);
							colletion = currentProduct.getCollectedNum();
							// 添加商品简介
							if (!currentProduct.getProductDesc().trim().replaceAll("\r", "").replaceAll("\t", "").equals("")) {
								productDescTv.setVisibility(View.VISIBLE);
								productDescTv.setText("商品简介：" + currentProduct.getProductDesc().trim().replaceAll("\r", "").replaceAll("\t", ""));
							} else {
								productDescTv.setVisibility(View.GONE);
							}
							
							// The lowest-price attribute's stock is parsed as an int; 99999 or
							// more shows a fixed label, and a smaller count is shown highlighted.
							if (Integer.parseInt(currentProduct.getPriceDownAttr()
									.getStock()) >= 99999) {
								stockTv.setText("库存充足");
							} else {
								String kucun="库存"+currentProduct.getPriceDownAttr()
										.getStock()+"件";
								SpannableStringBuilder styleKucun=new SpannableStringBuilder(kucun);
								styleKucun.setSpan(new ForegroundColorSpan(Color.parseColor("#f87373")),kucun.indexOf("存")+1,kucun.indexOf("件"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								stockTv.setText(styleKucun);
							}
							packageCostTv.setText("打包费"
									+ currentProduct.getPriceDownAttr()
									.getPackCost() + "元");
							// extIsCuxiao 1 shows the promotion price with the struck original, 0
							// shows only the price and hides the original, and any other value
							// leaves both as they were.
							if (currentProduct.getPriceDownAttr().getExtIsCuxiao() == 1) {
								Log.d(TAG, "priceDown "+currentProduct.getPriceDownAttr()
										.getPrice()+"  "+currentProduct.getPriceDownAttr()
										.getPromotionPrice());
								promotionPriceTv.setText("￥" + currentProduct.getPriceDownAttr()
										.getPromotionPrice());
								originalPriceTv.setText("￥" + currentProduct.getPriceDownAttr()
										.getPrice());
							} else if (currentProduct.getPriceDownAttr().getExtIsCuxiao() == 0) {
								promotionPriceTv.setText("￥" + currentProduct.getPriceDownAttr()
										.getPrice());
								originalPriceTv.setVisibility(View.GONE);
							}

							product.setImageUrl(currentProduct.getImageUrl());
							product.setProductName(currentProduct.getProductName());
							product.setProductDesc(currentProduct.getProductDesc());
							product.setProductId(""+currentProduct.getProductId());

							JSONObject shop = jsonObject.getJSONObject("shop");
							Log.d("DETAIL", "" + "shop-->:" + shop);
							//用gson解析
							ShopDetail shopDetail = gson.fromJson(shop.toString(), new TypeToken<ShopDetail>() {}.getType());
							//传给product详情activity
							ProductDetailActivity.shopFlag=shopDetail;

							deliveryMethodInit(shopDetail);
							// 商家的名字
							shopNameTv.setText(shopDetail.getShopName());
							collectNumsTv.setText(shopDetail.getCollectedNum());
							goodCommentsTv.setText(shopDetail.getCommentsAmount());
							salesAmountTv.setText(shopDetail.getSaleAmount());
							List<DeliveryMethord> deliveryMethord = shopDetail
									.getDeliveryMethods();
							// The shop's own distance, formatted once here, is the distance text
							// used in every delivery row below.
							double distance = Double.parseDouble(shopDetail
									.getDistance());
							String distanceStr=checkDistance(distance);

							// With one method, type 1 uses the first label, while any other type
							// gets the red background and the shop-delivery label; the self row is
							// hidden. With two or more, the first two are used: if the first has
							// type 1 it fills the line row and the second fills the self row,
							// otherwise they are swapped. An empty list throws at get(0), and the
							// catch leaves intentShop unset.
							if (deliveryMethord.size() == 1) {
								if (deliveryMethord.get(0).getDeliveryMethodType() == 1) {
									selfDeliveryLl.setVisibility(View.GONE);
									lineDeliveryTv.setText("零号线专业配送");
									lineFeeTv.setText(deliveryMethord.get(0)
											.getBeginMoney()+ "元起送/"+distanceStr+"/运费"+deliveryMethord.get(0).getDeliveryFee()+"元");

								} else {
									selfDeliveryLl.setVisibility(View.GONE);
									lineDeliveryTv.setBackgroundResource(R.drawable.red_round_corner_view);
									lineDeliveryTv.setText("店家配送");
									lineFeeTv.setText(deliveryMethord.get(0)
											.getBeginMoney()+ "元起送/"+distanceStr+"/运费"+deliveryMethord.get(0).getDeliveryFee()+"元");
								}

							} else {
								if (deliveryMethord.get(0).getDeliveryMethodType() == 1) {
									distance = Double.parseDouble(deliveryMethord
											.get(0).getDeliveryMaxDistance());
									 checkDistance(distance);
									lineDeliveryTv.setText("零号线专业配送");
									lineFeeTv.setText(deliveryMethord.get(0)
											.getBeginMoney()+ "元起送/"+distanceStr+"/运费"+deliveryMethord.get(0).getDeliveryFee()+"元");
									distance = Double.parseDouble(deliveryMethord
											.get(1).getDeliveryMaxDistance());
									 checkDistance(distance);
									selfDeliveryTv.setText("店家配送");
									selfFeeTv.setText(deliveryMethord.get(1)
											.getBeginMoney()+ "元起送/"+distanceStr+"/运费"+deliveryMethord.get(1).getDeliveryFee()+"元");
								} else {
									distance = Double.parseDouble(deliveryMethord
											.get(1).getDeliveryMaxDistance());
									checkDistance(distance);
									lineDeliveryTv.setText("零号线专业配送");
									lineFeeTv.setText(deliveryMethord.get(1)
											.getBeginMoney()+ "元起送/"+distanceStr+"/运费"+deliveryMethord.get(1).getDeliveryFee()+"元");
									distance = Double.parseDouble(deliveryMethord
											.get(0).getDeliveryMaxDistance());
									checkDistance(distance);
									selfDeliveryTv.setText("店家配送");
									selfFeeTv.setText(deliveryMethord.get(0)
											.getBeginMoney()+ "元起送/"+distanceStr+"/运费"+deliveryMethord.get(0).getDeliveryFee()+"元");
								}
							}

							// Built last, so an exception earlier in the block leaves intentShop
							// as it was from any earlier reply.
							intentShop = new Shop();
							intentShop.setDeliveryBeginMoney(Float
									.valueOf(shopDetail
											.getDeliveryBeginMoney()));
							intentShop.setDeliveryMethodType(shopDetail
									.getDeliveryMethodType());
							intentShop.setCutPost(shopDetail.getCutPost());
							intentShop.setFreePost(shopDetail.getFreePost());
							intentShop.setShopId(shopDetail.getShopId());
							intentShop.setShopName(shopDetail.getShopName());

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs for every 200 reply, including failed parses and non-success codes.
					loadingEnd();
					break;
				case 400:
					Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}

	}

	/**
	 * 收藏商品给出的反馈
	 */
	class mHandler2 extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
				case 200:
					JSONObject getResponse = (JSONObject) msg.obj;
					Log.d("DETAIL", "" + "collect response-->:" + getResponse);

					try {

						if (getResponse.getJSONObject("response").getInt(
								"errorCode") == 1) {
							// On success the flag flips to 1 and the collection list is told to
							// refresh through HandlerManager under ProductCollectionFragment.TAG.
							// The icon bounds follow the drawable's minimum size, and the count
							// line is redrawn from the unchanged colletion.
							isCollectedFlag = 1;
							Toast.makeText(getActivity(), "收藏成功",
									Toast.LENGTH_SHORT).show();
							HandlerManager.sendEmptyMessage(
									ProductCollectionFragment.TAG, 0);

							Drawable drawable1 = getResources().getDrawable(
									R.drawable.icn_favorite_sel);
							drawable1.setBounds(0, 0,
									drawable1.getMinimumWidth(),
									drawable1.getMinimumHeight());
							collectTv.setCompoundDrawablesWithIntrinsicBounds(
									null, drawable1, null, null);
							collectTv.setText("收藏");
							String monthcollected="收藏"+colletion+"次";
							SpannableStringBuilder styleMonthCollectedNum=new SpannableStringBuilder(monthcollected);
							styleMonthCollectedNum.setSpan(new ForegroundColorSpan(Color.parseColor("#f87373")),monthcollected.indexOf("藏")+1,monthcollected.indexOf("次"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							monthCollectTv.setText(styleMonthCollectedNum);
						} else {
							Toast.makeText(getActivity(), "收藏失败",
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Re-enabled after every 200 reply, whether the insert succeeded or failed.
					collectTv.setClickable(true);
					break;
				case 400:
					Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
			}
		}

	}

	/**
	 * 判断是否被收藏过
	 */
	class mHandler3 extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
				case 200:
					JSONObject getResponse = (JSONObject) msg.obj;
					Log.d("DETAIL", "" + "collect product-->:" + getResponse);

					try {
						JSONObject response = getResponse
								.getJSONObject("response");

						Log.d("DETAIL", "" + "collect product-->:"
								+ response.getString("msg"));
						// errorCode 1 marks the product as favourited with the selected icon, and
						// 50003 marks it as not favourited; other codes leave isCollectedFlag
						// unchanged.
						if (response.getInt("errorCode") == 1) {
							isCollectedFlag = 1;
							Drawable drawable = getResources().getDrawable(
									R.drawable.icn_favorite_sel);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							collectTv.setCompoundDrawablesWithIntrinsicBounds(
									null, drawable, null, null);
							collectTv.setText("收藏");
						} else if (response.getInt("errorCode") == 50003) {
							isCollectedFlag = 0;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 400:
					Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
			}
		}

	}

	/**
	 * 删除收藏商品给出的反馈
	 */
	class mHandler4 extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
				case 200:
					JSONObject getResponse = (JSONObject) msg.obj;
					Log.d("DETAIL", "" + "delete collect response-->:"
							+ getResponse);

					try {

						if (getResponse.getJSONObject("response").getInt(
								"errorCode") == 1) {
							// On success the flag returns to 0, the collection list is told to
							// refresh, and the normal icon replaces the selected one.
							isCollectedFlag = 0;
							Toast.makeText(getActivity(), "取消收藏成功",
									Toast.LENGTH_SHORT).show();
							HandlerManager.sendEmptyMessage(
									ProductCollectionFragment.TAG, 0);
							Drawable drawable2 = getResources().getDrawable(
									R.drawable.icn_favorite_normal);
							drawable2.setBounds(0, 0,
									drawable2.getMinimumWidth(),
									drawable2.getMinimumHeight());
							collectTv.setCompoundDrawablesWithIntrinsicBounds(
									null, drawable2, null, null);
							collectTv.setText("收藏");
							String monthcollected="收藏"+colletion+"次";
							SpannableStringBuilder styleMonthCollectedNum=new SpannableStringBuilder(monthcollected);
							styleMonthCollectedNum.setSpan(new ForegroundColorSpan(Color.parseColor("#f87373")),monthcollected.indexOf("藏")+1,monthcollected.indexOf("次"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							monthCollectTv.setText(styleMonthCollectedNum);
						} else {
							Toast.makeText(getActivity(), "取消收藏失败",
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Re-enabled after every 200 reply, whether the delete succeeded or failed.
					collectTv.setClickable(true);
					break;
				case 400:
					Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
			}
		}

	}

}
