/*
 * Shows one shop's products as a category list beside an expandable product list, with a cart
 * total bar below. onCreate takes the shop id from a data URI or a serialized extra and calls
 * getShopDetail, whose success path fills productTypes and then calls showProductTypeList. That
 * method builds the promotion map and totals, then selects the first category; both the
 * recommended path and getProductList end in showProductList, which applies promotion prices and
 * rebinds the adapter. Cart quantities live in the local database and are re-read into each
 * product's buyAttrList whenever the list is shown or a child screen returns.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.ProductListAdapter;
import com.pelbevik.consumer.adapter.ProductTypeListAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.ProductType;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.jsonbean.ActivityProductAttrPromotion;
import com.pelbevik.consumer.jsonbean.ActivityProductPromotion;
import com.pelbevik.consumer.jsonbean.ProductListJson;
import com.pelbevik.consumer.jsonbean.ShopDetailJson;
import com.pelbevik.consumer.logic.CommonLogicUtils;
import com.pelbevik.consumer.logic.DBOperUtils;
import com.pelbevik.consumer.logic.InterSelect;
import com.pelbevik.consumer.logic.ShopPromotionCalc;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.DensityUtil;
import com.pelbevik.consumer.utils.L;
import com.pelbevik.consumer.utils.ParserUtils;
import com.pelbevik.consumer.utils.T;
import com.pelbevik.consumer.utils.UriUtils;
import com.pelbevik.consumer.utils.ViewFindUtils;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils;
import com.pelbevik.consumer.view.DialogPopWidget.CustomDialogOneBtn;
import com.pelbevik.consumer.view.DialogPopWidget.CustomDialogTwoBtn;
import com.pelbevik.consumer.view.DialogPopWidget.ProductAttrSelectDialog;
import com.pelbevik.consumer.view.DialogPopWidget.ShopConsumeInfoDialog;
import com.pelbevik.consumer.view.EmptyLayout;
import com.pelbevik.consumer.view.FlowLayout.FlowLayout;
import com.pelbevik.consumer.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商铺页
 *
 */
public class ShopProductListActivity extends Activity {
	/**
	 * Holds this activity; used for requests, adapters and dialogs, and cast back to Activity in
	 * createAnimLayout.
	 */
	private Context context = this;
	private static final String TAG = ShopProductListActivity.class
			.getSimpleName();
	/**
	 * Full shop record from the shop-detail response; null until a response carrying a shop
	 * arrives. intentShop only has to supply shopId for that request.
	 */
	private Shop shop;
	private Shop intentShop;
	/**
	 * Request parameters shared by both network calls; each call clears it before filling, so keys
	 * from one request are not sent with the other.
	 */
	private HashMap<String, String> paramMap = new HashMap<String, String>();
	/**
	 * Products bound to the expandable list; the adapter wraps this same list and group positions
	 * index into it, so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<Product> products = new ArrayList<Product>();
	/**
	 * Copy of the recommendation list, kept so the recommended category can be shown again without
	 * a request.
	 */
	private ArrayList<Product> recommendProducts = new ArrayList<Product>();
	/**
	 * Categories in the left list; when recommendations exist, index 0 is the locally created
	 * recommended category.
	 */
	private ArrayList<ProductType> productTypes = new ArrayList<ProductType>();
	private TextView tv_total_price;
	private TextView tv_shopping_over;
	private TextView tv_purchase_total_num;
	private TextView tv_original_total_price;
	private LinearLayout ll_top;

	private LinearLayout ll_common_header_left;
	private LinearLayout ll_common_header_right;
	private TextView tv_common_header_title;
	private ListView lv_product_type_list;
	private ExpandableListView elv_product_list;
	private LinearLayout ll_calc;
	private LinearLayout ll_total_price;

	private EmptyLayout empty_layout;
	private LoadingDialog ld;
	private ProductListAdapter productListAdapter;
	private ProductTypeListAdapter productTypeListAdapter;
	private ShopConsumeInfoDialog shopConsumeInfoDialog;
	private DisplayMetrics dm;
	/**
	 * Shop-level promotion calculator; stays null when the shop has no activityList, and calcPrice
	 * then only rounds the total.
	 */
	private ShopPromotionCalc shopPromotionCalc;

	/**
	 * Loaded once from rotate_360 and replayed on the cart count at the end of every calcPrice
	 * call.
	 */
	private Animation purchaseNumAnim;
	private ZlineEditor editor;
	/**
	 * Created once in onCreate; findDialogView caches its child views into the fields below, and
	 * showProductAttrSelectDialog rebinds them for each product.
	 */
	private ProductAttrSelectDialog productAttrSelectDialog;

	private ImageView iv_plus;
	private ImageView iv_minus;
	private TextView tv_add_to_shopping_cart;
	private TextView tv_num;
	private TextView tv_price_sum;
	private LinearLayout ll_spec;
	private FlowLayout layout_spec;
	private LinearLayout ll_taste;
	private FlowLayout layout_taste;
	private TextView tv_product_name;
	private TextView tv_price_range;
	private TextView tv_price_with_line;
	private ImageView iv_product_logo;
	private Dao dao;
	/**
	 * Attribute promotions keyed by productAttrId as a string; filled in showProductTypeList and
	 * read in showProductList. Entries are only ever put, so a reload overwrites matching ids and
	 * keeps the rest.
	 */
	HashMap<String, ActivityProductAttrPromotion> productAttrPromotionMap = new HashMap<String, ActivityProductAttrPromotion>();
	private LinearLayout ll_promotion_info;
	private TextView tv_promotion_info;
	private ImageView iv_delete_promotion_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_shop_product_list);
		dm = getResources().getDisplayMetrics();
		editor = new ZlineEditor(context);

		// 动画初始化
		purchaseNumAnim = AnimationUtils.loadAnimation(context,
				R.anim.rotate_360);
		dao = Dao.create(context);

		// A data URI takes precedence: its shopId is parsed through UriUtils into a new Shop, and
		// a non-integer value makes parseInt throw. Without a URI the caller must pass a
		// serialized Shop under the "shop" extra.
		Uri uri = getIntent().getData();
		if (uri != null) {
			intentShop = new Shop();
			int shopId = Integer.parseInt(String.valueOf(UriUtils
					.parseUriShopInfo(uri).get("shopId")));
			intentShop.setShopId(shopId);
		} else {
			intentShop = (Shop) getIntent().getExtras().getSerializable("shop");
		}
		View decorView = getWindow().getDecorView();
		tv_common_header_title = ViewFindUtils.find(decorView,
				R.id.tv_common_header_title);
		ll_common_header_left = ViewFindUtils.find(decorView,
				R.id.ll_common_header_left);
		ll_common_header_right = ViewFindUtils.find(decorView,
				R.id.ll_common_header_right);
		ll_top = ViewFindUtils.find(decorView, R.id.ll_top);
		lv_product_type_list = ViewFindUtils.find(decorView,
				R.id.lv_product_type_list);
		elv_product_list = ViewFindUtils.find(decorView,
				R.id.elv_product_list);
		empty_layout = ViewFindUtils.find(decorView,
				R.id.empty_layout);
		ll_calc = ViewFindUtils.find(decorView, R.id.ll_calc);
		tv_shopping_over = ViewFindUtils.find(decorView,
				R.id.tv_shopping_over);
		tv_purchase_total_num = ViewFindUtils.find(decorView,
				R.id.tv_purchase_total_num);
		tv_total_price = ViewFindUtils.find(decorView,
				R.id.tv_total_price);
		tv_original_total_price = ViewFindUtils.find(decorView,
				R.id.tv_original_total_price);
		ll_total_price = ViewFindUtils.find(decorView,
				R.id.ll_total_price);
		ll_promotion_info = ViewFindUtils.find(decorView,
				R.id.ll_promotion_info);
		tv_promotion_info = ViewFindUtils.find(decorView,
				R.id.tv_promotion_info);
		iv_delete_promotion_info = ViewFindUtils.find(decorView,
				R.id.iv_delete_promotion_info);
		ld = new LoadingDialog(context);

		// The dialog's views are looked up right after it is constructed so
		// showProductAttrSelectDialog can bind them later.
		productAttrSelectDialog = new ProductAttrSelectDialog(context, ll_top);
		findDialogView(productAttrSelectDialog);

		// Everything that depends on shop is set up only once this request succeeds.
		getShopDetail();

		tv_shopping_over.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 200 is shared with the product-detail screen, and onActivityResult
				// handles both returns the same way.
				Intent intent = new Intent(context, ShoppingCarActivity.class);
				startActivityForResult(intent, 200);
			}
		});

		ll_common_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitWithAnim();
			}
		});
	}

	/**
	 * get shop detail and init UI
	 */
	private void getShopDetail() {
		// Clearing drops shopProdTypeId left by getProductList. Location and city come from values
		// stored through ZlineEditor, with empty strings as the default.
		paramMap.clear();
		paramMap.put("shopId", intentShop.shopId + "");
		paramMap.put("userX", editor.getExtra("user_x", ""));
		paramMap.put("userY", editor.getExtra("user_y", ""));
		paramMap.put("cityId", editor.getExtra("city_id", ""));
		paramMap.put("source", "4");
		ZlineNetRequestUtils.postJson(context,
				HttpServer.baseUrl + "/shop/shopDetail",
				paramMap, new ZlineNetRequestUtils.onResponseListener() {
					@Override
					public void onSuccess(ZlineNetRequestUtils.ResultInfo resultInfo) {
						ShopDetailJson json = (ShopDetailJson) ParserUtils
								.parse(resultInfo.result, ShopDetailJson.class);
						ld.dismiss();
						if (json != null && json.response != null) {
							// Codes 500001 and 500004 show a one-button tip whose button finishes
							// the activity. Returning here skips showProductTypeList.
							if (json.response.errorCode == 500001) {
								showTipDialog("对不起,该店铺已不存在!");
								return;
							} else if (json.response.errorCode == 500004) {
								showTipDialog("对不起,当前位置超出该店铺配送范围！");
								return;
							} else {
								// For any other code, shop is replaced even if the response has
								// none; showProductTypeList then reports the missing shop.
								ArrayList<ProductType> shopProdTypeList = json.response.shopProdTypeList;
								ArrayList<Product> recommendProductList = json.response.tuijianProdList;
								shop = json.response.shop;
								productTypes.clear();
								if (shopProdTypeList != null
										&& shopProdTypeList.size() > 0) {
									// Categories are kept only when the first entry has a
									// typeName; only the first entry is checked.
									if (shopProdTypeList.get(0).typeName != null) {
										productTypes
												.addAll(json.response.shopProdTypeList);
									}
								}

								products.clear();
								if (recommendProductList != null
										&& recommendProductList.size() > 0) {
									// Recommendations are used only when the first has an
									// attrList, because showProductList iterates every product's
									// attrList. The inserted category's typeName "推荐商品"
									// (recommended) is what the click handler matches to serve
									// recommendProducts instead of making a request.
									if (recommendProductList.get(0).attrList != null) {
										ProductType productType = new ProductType();
										productType.typeName = "推荐商品";
										productTypes.add(0, productType);
										products.addAll(recommendProductList);
										recommendProducts.clear();
										recommendProducts
												.addAll(recommendProductList);
									}
								}
							}
						}
						// Also reached when json or its response is null, so showProductTypeList
						// runs with whatever shop was already set.
						showProductTypeList();
					}

					@Override
					public void onPre(ZlineNetRequestUtils.ResultInfo resultInfo) {
						// The blocking loading dialog covers the whole request; the empty layout
						// is hidden until a category loads.
						ld.setMsg("努力加载中...");
						ld.show();
						empty_layout.hide();
					}

					@Override
					public void onFailure(ZlineNetRequestUtils.ResultInfo resultInfo) {
						ld.dismiss();
						// This exact text is the one showTipDialog turns into a dialog whose
						// reload button calls getShopDetail again.
						showTipDialog("网络不给力,请检查网络状况~");
					}
				});
	}

	/**
	 * render product list view
	 */
	protected void showProductList() {
		// With products present, cart rows are re-read into buyAttrList first so the new adapter
		// shows current quantities.
		if (products.size() == 0) {
			empty_layout.show();
			empty_layout.hideLoading();
			empty_layout.showEmptyTip("该分类暂无任何商品");
		} else {
			setProductAttr();
			empty_layout.hide();
		}

		// 设置促销信息
		for (Product product : products) {
			// promotionStock is reset to stock for each attribute, then overridden only by a
			// promotion of type 1, which also sets extIsCuxiao and takes promotionPrice from
			// typeValue. Example: stock 20 plus a type 1 promotion with typeValue 9.9 and stock 5
			// gives promotionPrice 9.9 and promotionStock 5; without one, promotionStock stays 20.
			for (ProductAttr productAttr : product.attrList) {
				productAttr.promotionStock = productAttr.stock;
				ActivityProductAttrPromotion productAttrPromotion = productAttrPromotionMap
						.get(productAttr.productAttrId + "");
				if (productAttrPromotion != null
						&& productAttrPromotion.type == 1) {
					productAttr.extIsCuxiao = 1;
					productAttr.promotionPrice = productAttrPromotion.typeValue;
					productAttr.promotionStock = productAttrPromotion.stock;
					L.d(TAG, "productAttrPromotion--->" + product.productName);
				}
			}
		} 

		L.d(TAG, "products.size()--->" + products.size());

		elv_product_list.setVisibility(products.size() > 0 ? View.VISIBLE
				: View.GONE);
		// A new adapter is built on every call, over the same products list.
		productListAdapter = new ProductListAdapter(context, products, shop);
		elv_product_list.setAdapter(productListAdapter);

		int count = products.size();
		// Every group is expanded so each product's children show without a tap.
		for (int i = 0; i < count; i++) {
			elv_product_list.expandGroup(i);
		}

		// Returning true consumes the tap, so the group does not collapse; the product opens in
		// the detail screen instead.
		elv_product_list
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						Intent intent = new Intent(context,
								ProductDetailActivity.class);
						intent.putExtra("product",
								(Serializable) products.get(groupPosition));
						startActivityForResult(intent, 200);
						return true;
					}
				});
	}

	/**
	 * 从数据库读取每个商品已加入购物车的属性，填入 buyAttrList
	 */
	public void setProductAttr() {
		// Runs one database query per product, matching rows by productId. Clearing first means
		// rows deleted from the database also leave the list, and a null result leaves it empty.
		for (Product product : products) {
			ArrayList<ProductAttr> tempList = dao.query(ProductAttr.class,
					new String[] { "productId" }, new String[] { product.productId
							+ "" });
			product.buyAttrList.clear();
			if (tempList != null) {
				product.buyAttrList.addAll(tempList);
			}
		}
	}

	/**
	 * render product type tree view
	 */
	private void showProductTypeList() {
		// A null shop covers an error-free response without a shop and a response that failed to
		// parse. The tip's button finishes the activity.
		if (shop == null) {
			showTipDialog("店铺信息不存在或者超出配送范围");
		} else {

			// Flattens each product promotion's attribute promotions into productAttrPromotionMap.
			// This must happen before the first category is selected below, because
			// showProductList reads the map.
			if (shop.activityList != null
					&& shop.activityList.activityProductPromotionList != null) {
				for (ActivityProductPromotion productPromotion : shop.activityList.activityProductPromotionList) {
					for (ActivityProductAttrPromotion productAttrPromotion : productPromotion.productAttrPromotions) {
						productAttrPromotionMap.put(
								productAttrPromotion.productAttrId + "",
								productAttrPromotion);
					}
				}
			}
			if (shop.activityList != null) {
				// Built only when activityList exists; the consume-info dialog receives the
				// calculator even when it is null.
				shopPromotionCalc = new ShopPromotionCalc(
						shop.activityList.activityShopPromotion,
						shop.activityList.giftsList);
			}

			shopConsumeInfoDialog = new ShopConsumeInfoDialog(context, ll_top,
					shopPromotionCalc);

			L.d(TAG, new Gson().toJson(productAttrPromotionMap));

			// The adapter is created once and only refreshed on a reload, since productTypes is
			// refilled in place.
			if (productTypeListAdapter == null) {
				productTypeListAdapter = new ProductTypeListAdapter(context,
						productTypes);
				lv_product_type_list.setAdapter(productTypeListAdapter);
			} else {
				productTypeListAdapter.notifyDataSetChanged();
			}

			lv_product_type_list
					.setVisibility(productTypes.size() > 0 ? View.VISIBLE
							: View.GONE);
			ll_calc.setVisibility(productTypes.size() > 0 ? View.VISIBLE
					: View.GONE);
			// Totals come from the database rows for this shop, so a cart saved earlier shows at
			// once.
			calcPrice();
			showPromotionInfo();

			lv_product_type_list
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							ProductType productType;
							// Tapping the selected category does nothing. Otherwise only the
							// tapped entry gets isSelect true, and a typeName match on the
							// recommended category refills products from recommendProducts without
							// a request.
							if (!productTypes.get(position).isSelect) {
								for (int i = 0; i < productTypes.size(); i++) {
									productType = productTypes.get(i);
									productType.isSelect = position == i;
									productTypeListAdapter
											.notifyDataSetChanged();
								}
								productType = productTypes.get(position);
								if (productType.typeName.equals("推荐商品")) {
									products.clear();
									products.addAll(recommendProducts);
									showProductList();
								} else {
									// 请求接口
									getProductList(productType.shopId,
											productType.typeId);
								}
							}
						}
					});

			// performItemClick with a null view selects position 0 through the listener set above,
			// so it must come after setOnItemClickListener.
			if (productTypes.size() > 0) {
				lv_product_type_list.performItemClick(null, 0, 0);
			}

			tv_common_header_title.setText(shop.shopName);
			// Converts 5 dp to pixels with the display density; at density 2.0 the padding is 10
			// px.
			tv_common_header_title.setCompoundDrawablePadding((int) (5 * dm.density));
			tv_common_header_title
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							0,
							R.drawable.icn_stationbar_arrowdown,
							0);

			tv_common_header_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ShopIntroductionActivity.class);
					intent.putExtra("shop", shop);
					startActivity(intent);
				}
			});

			// Tapping the total opens the consume-info dialog for this shop.
			ll_total_price.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shopConsumeInfoDialog.show(shop);
				}
			});
		}
	}

	/**
	 * get product list by product type
	 * 
	 * @param shopId
	 *            which shop
	 * @param shopProdTypeId
	 *            which product type
	 */
	private void getProductList(final String shopId,
			final String shopProdTypeId) {
		// The same map is shared with getShopDetail, so its location and city keys are cleared
		// first.
		paramMap.clear();
		paramMap.put("shopId", shopId);
		paramMap.put("shopProdTypeId", shopProdTypeId);
		ZlineNetRequestUtils.postJson(context,
				HttpServer.baseUrl + "/shop/productList",
				paramMap, new ZlineNetRequestUtils.onResponseListener() {
					@Override
					public void onSuccess(ZlineNetRequestUtils.ResultInfo resultInfo) {
						ProductListJson json = (ProductListJson) ParserUtils
								.parse(resultInfo.result, ProductListJson.class);
						// Cleared before any check, so a parse failure or a missing category entry
						// ends in the empty tip.
						products.clear();
						if (json != null && json.response != null
								&& json.response.productMap != null) {
							// productMap is keyed by category id; only the list under the
							// requested id is used, and only when its first product has an
							// attrList.
							ArrayList<Product> productList = json.response.productMap
									.get(shopProdTypeId);
							if (productList != null && productList.size() > 0) {
								if (productList.get(0).attrList != null) {
									products.addAll(productList);
								}
							}
						}
						showProductList();
					}

					@Override
					public void onPre(ZlineNetRequestUtils.ResultInfo resultInfo) {
						// Shows loading inside the empty layout and hides the list until the
						// response arrives.
						empty_layout.show();
						empty_layout.showLoading();
						elv_product_list.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(ZlineNetRequestUtils.ResultInfo resultInfo) {
						// On failure products keep their earlier contents, but the list stays
						// hidden from onPre and only the tip shows.
						empty_layout.hideLoading();
						empty_layout.showEmptyTip("网络不给力,请检查网络状况~");
					}
				});

	}

	public void calcPrice() {
		// Sums two totals and the packing cost over every cart row saved for this shop. Promotion
		// fields are read from the stored rows, not from the displayed products.
		double priceSum = 0.00;
		double originSum = 0.00;
		double packCostSum = 0.00;
		int productNum = 0;
		ArrayList<ProductAttr> productAttrList = dao.query(ProductAttr.class,
				new String[] { "shopId" }, new String[] { shop.shopId + "" });
		if (productAttrList != null && productAttrList.size() > 0) {

			for (ProductAttr p : productAttrList) {
				if (p.extIsCuxiao == 1) {
					// 超出促销库存的部分按原价计算
					int jingshou = p.purchaseNum - p.promotionStock;
					// jingshou is the quantity beyond the promotion stock, which is charged at the
					// normal price. Example: purchaseNum 5, promotionStock 3, promotionPrice 8 and
					// price 10 give jingshou 2 and 3*8 + 2*10 = 44; with purchaseNum 3, jingshou
					// is 0 and the sum is 3*8 = 24.
					if (jingshou <= 0) {
						priceSum = priceSum + p.promotionPrice * p.purchaseNum;
						originSum = originSum + p.promotionPrice
								* p.purchaseNum;
					} else {
						double jingshouPrice = p.promotionStock
								* p.promotionPrice;
						double lingshouPrice = jingshou * p.price;
						priceSum = priceSum + jingshouPrice + lingshouPrice;
						originSum = originSum + jingshouPrice + lingshouPrice;
					}
				} else {
					priceSum = priceSum + p.price * p.purchaseNum;
					originSum = originSum + p.price * p.purchaseNum;
				}
				// Packing cost is charged per unit whether or not a promotion applies; packCost 1
				// with purchaseNum 5 adds 5 to both sums after the loop.
				packCostSum = packCostSum + p.packCost * p.purchaseNum;
				productNum = productNum + p.purchaseNum;
			}
			priceSum = priceSum + packCostSum;
			originSum = originSum + packCostSum;

			// With a calculator, the shop-level promotion yields the final price; without one only
			// rounding is applied. originSum always gets the same rounding, so the two totals can
			// be compared.
			if (shopPromotionCalc != null) {
				priceSum = shopPromotionCalc.getFinalPrice(priceSum);
			} else {
				priceSum = ShopPromotionCalc.getPriceRoundUp(priceSum);
			}

			originSum = ShopPromotionCalc.getPriceRoundUp(originSum);

			tv_original_total_price.setText("￥" + originSum);
			// The struck-through original total shows only when the two rounded totals differ.
			tv_original_total_price.setVisibility(priceSum == originSum ? View.GONE
					: View.VISIBLE);
			tv_original_total_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);

			tv_total_price.setText("￥" + priceSum);
			tv_purchase_total_num.setText(productNum + "");
			// Below the shop's minimum delivery amount the button shows the shortfall; a minimum
			// of 20 and a total of 15.5 give "还差4.5元起送".
			if (priceSum < shop.getDeliveryBeginMoney()) {
				tv_shopping_over.setText("还差"
						+ (shop.getDeliveryBeginMoney() - priceSum) + "元起送");
				tv_shopping_over.setBackgroundResource(R.drawable.btn_red_radius);
			}
			else {
				tv_shopping_over.setBackgroundResource(R.drawable.btn_red_radius);
				tv_shopping_over.setText("选好了");
			}
		} else {
			// An empty cart shows zero totals, and the shortfall is the full minimum delivery
			// amount.
			tv_total_price.setText("￥" + priceSum);
			tv_original_total_price.setText("￥" + originSum);
			tv_original_total_price.setVisibility(View.GONE);
			tv_purchase_total_num.setText(0 + "");
			tv_shopping_over.setText("还差"
					+ (shop.getDeliveryBeginMoney() - priceSum) + "元起送");
			tv_shopping_over.setBackgroundResource(R.drawable.btn_red_radius);
		}
		tv_purchase_total_num.startAnimation(purchaseNumAnim);
	}

	/**
	 * show shop promotion information
	 */
	private void showPromotionInfo() {
		if (shop == null || TextUtils.isEmpty(shop.promotionInfo)) {
			ll_promotion_info.setVisibility(View.GONE);
		} else {
			// Carriage returns, newlines and tabs are stripped after trimming; text that ends up
			// empty hides the banner.
			String promotionInfo = shop.promotionInfo.trim().replaceAll("\r",
					"");
			promotionInfo = promotionInfo.replaceAll("\n", "");
			promotionInfo = promotionInfo.replaceAll("\t", "");
			if (!TextUtils.isEmpty(promotionInfo)) {
				ll_promotion_info.setVisibility(View.VISIBLE);
				tv_promotion_info.setText(promotionInfo);
				// The close icon hides the banner only until the next showPromotionInfo call.
				iv_delete_promotion_info.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ll_promotion_info.setVisibility(View.GONE);
					}
				});
			} else {
				ll_promotion_info.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both child screens return with request code 200; cart rows are re-read and the existing
		// adapter is refreshed, but only once a product list has been shown.
		if (requestCode == 200) {
			if (productListAdapter != null) {
				setProductAttr();
				productListAdapter.notifyDataSetChanged();
			}
		}
	}

	private void findDialogView(ProductAttrSelectDialog productAttrSelectDialog) {
		// Looks the views up in the dialog's own window, not the activity's.
		View dialogDecorView = productAttrSelectDialog.getWindow()
				.getDecorView();
		ll_spec = ViewFindUtils.find(dialogDecorView,
				R.id.ll_spec);
		layout_spec = ViewFindUtils.find(dialogDecorView,
				R.id.layout_spec);
		ll_taste = ViewFindUtils.find(dialogDecorView,
				R.id.ll_taste);
		layout_taste = ViewFindUtils.find(dialogDecorView,
				R.id.layout_taste);

		iv_plus = ViewFindUtils.find(dialogDecorView, R.id.iv_plus);
		iv_minus = (ImageView) ViewFindUtils
				.find(dialogDecorView, R.id.iv_minus);
		tv_add_to_shopping_cart = ViewFindUtils.find(dialogDecorView,
				R.id.tv_add_to_shopping_cart);
		tv_num = ViewFindUtils.find(dialogDecorView, R.id.tv_num);
		tv_price_sum = ViewFindUtils.find(dialogDecorView,
				R.id.tv_price_sum);
		tv_product_name = ViewFindUtils.find(dialogDecorView,
				R.id.tv_product_name);
		tv_price_range = ViewFindUtils.find(dialogDecorView,
				R.id.tv_price_range);
		tv_price_with_line = ViewFindUtils.find(dialogDecorView,
				R.id.tv_price_with_line);

		iv_product_logo = ViewFindUtils.find(dialogDecorView,
				R.id.iv_product_logo);
	}

	public void showProductAttrSelectDialog(final Product product) {
		tv_product_name.setText(product.productName);
		CommonLogicUtils.setPrice(product, tv_price_range, tv_price_with_line);
		if (!TextUtils.isEmpty(product.imageUrl)) {
			Picasso.with(context).load(product.imageUrl)
					.placeholder(R.drawable.quality_huanchong)
					.error(R.drawable.quality_huanchong).into(iv_product_logo);
		} else {
			iv_product_logo.setImageResource(R.drawable.quality_huanchong);
		}

		// With exactly one attribute its price shows at once and its quantity resets to 1; with
		// several, the sum shows 0.0 until InterSelect reports a choice.
		float price = 0.0f;
		if (product.attrList.size() == 1) {
			ProductAttr productAttr = product.attrList.get(0);
			if (productAttr.extIsCuxiao == 1) {
				price = productAttr.promotionPrice;
			} else {
				price = productAttr.price;
			}
			productAttr.purchaseNum = 1;
		}
		tv_price_sum.setText("￥" + price);
		tv_num.setText("1");

		// InterSelect builds the spec and taste choices from attrList. Its callback resets the
		// chosen attribute's quantity to 1 and shows its unit price, or shows 0.0 when it reports
		// null.
		final InterSelect interSelect = new InterSelect(context,
				product.attrList, ll_spec, layout_spec, ll_taste, layout_taste);
		interSelect
				.setOnProductAttrsSelectL(new InterSelect.OnProductAttrsSelectL() {
					@Override
					public void onSelect(ProductAttr productAttr) {
						if (productAttr == null) {
							tv_price_sum.setText("￥0.0");
							tv_num.setText("1");
						} else {
							if (productAttr.extIsCuxiao == 1) {
								tv_price_sum.setText("￥"
										+ productAttr.promotionPrice);
							} else {
								tv_price_sum.setText("￥" + productAttr.price);
							}
							productAttr.purchaseNum = 1;
						}
					}
				});

		iv_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductAttr productAttr = interSelect.getCurrentProductAttr();
				if (productAttr == null) {
					T.showShort(context, "请选择规格或者风味");
				} else {
					// Quantity is stored on the ProductAttr itself, and the sum is unit price
					// times quantity; a promotion price of 8 at quantity 3 shows 24.0.
					productAttr.purchaseNum++;
					tv_num.setText(productAttr.purchaseNum + "");
					if (productAttr.extIsCuxiao == 1) {
						tv_price_sum.setText("￥" + productAttr.promotionPrice
								* productAttr.purchaseNum);
					} else {
						tv_price_sum.setText("￥" + productAttr.price
								* productAttr.purchaseNum);
					}
				}
			}
		});

		iv_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductAttr productAttr = interSelect.getCurrentProductAttr();
				// Minus at quantity 1, or with nothing selected, closes the dialog instead of
				// going to 0.
				if (productAttr != null && productAttr.purchaseNum != 1) {
					productAttr.purchaseNum--;
					tv_num.setText(productAttr.purchaseNum + "");
					if (productAttr.extIsCuxiao == 1) {
						tv_price_sum.setText("￥" + productAttr.promotionPrice
								* productAttr.purchaseNum);
					} else {
						tv_price_sum.setText("￥" + productAttr.price
								* productAttr.purchaseNum);
					}
				} else {
					productAttrSelectDialog.dismiss();
				}
			}
		});

		tv_add_to_shopping_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductAttr productAttr = interSelect.getCurrentProductAttr();
				if (productAttr == null) {
					T.showShort(context, "请选择规格或者风味");
				} else {
					// 将产品添加到数据库
					DBOperUtils.ProductSave.add(context, shop, product,
							productAttr);
					// After the save, this product's cart rows are re-read so the list shows the
					// new quantity before the dialog closes.
					ArrayList<ProductAttr> tempList = dao.query(
							ProductAttr.class, new String[] { "productId" },
							new String[] { product.productId + "" });
					product.buyAttrList.clear();
					if (tempList != null) {
						product.buyAttrList.addAll(tempList);
					}
					productListAdapter.notifyDataSetChanged();
					productAttrSelectDialog.dismiss();
				}
			}
		});

		productAttrSelectDialog.show();
	}

	private void showTipDialog(String tip) {

		// The dialog type depends on exact equality with the network-failure text: only that text
		// gets cancel and reload buttons, and every other tip gets one button that finishes the
		// activity. Neither dialog can be dismissed by back or by tapping outside.
		if (tip.equals("网络不给力,请检查网络状况~")) {
			final CustomDialogTwoBtn dialog = new CustomDialogTwoBtn(
					ShopProductListActivity.this);
			dialog.setContent(tip);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();

			dialog.setonBtnLeftClickL("取消",
					new CustomDialogTwoBtn.OnBtnLeftClickL() {
						@Override
						public void onBtnLeftClick() {
							dialog.dismiss();
							finish();
						}
					});

			dialog.setonBtnRightClickL("重新加载",
					new CustomDialogTwoBtn.OnBtnRightClickL() {
						@Override
						public void onBtnRightClick() {
							dialog.dismiss();
							// Reload repeats the whole shop-detail request, including the loading
							// dialog.
							getShopDetail();
						}
					});

		} else {
			final CustomDialogOneBtn dialog = new CustomDialogOneBtn(
					ShopProductListActivity.this);
			dialog.setContent(tip);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
			dialog.setOnBtnClickL("确定", new CustomDialogOneBtn.OnBtnClickL() {

				@Override
				public void onBtnClick() {
					dialog.dismiss();
					finish();
				}
			});
		}
	}

	public void showStockDialog(boolean isSoldOut) {
		final CustomDialogOneBtn dialog = new CustomDialogOneBtn(
				ShopProductListActivity.this);
		String tip;
		// The flag picks between the sold-out and over-stock messages; the button only closes the
		// dialog and leaves the screen open.
		if (isSoldOut) {
			tip = "对不起该商品已售罄";
		} else {
			tip = "对不起,您要购买的数量将超出该商品的最大库存";
		}
		dialog.setContent(tip);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOnBtnClickL("确定", new CustomDialogOneBtn.OnBtnClickL() {

			@Override
			public void onBtnClick() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 购买动画
	 * 
	 * @param clickView
	 *            点击的view
	 */
	public void showPurchaseAnim(View clickView) {

		int[] start_location = new int[2];// 一个整型数组，用来存储按钮在窗口中的X、Y坐标
		clickView.getLocationInWindow(start_location);// 获取购买按钮在窗口中的X、Y坐标（这也是动画开始的坐标）
		ImageView buyImg = new ImageView(context);// buyImg是动画的图片
		buyImg.setImageResource(R.drawable.icn_cart_movement);// 设置buyImg的图片
		setAnim(buyImg, start_location);// 开始执行动画
	}

	private void setAnim(final View v, int[] start_location) {
		ViewGroup anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		tv_purchase_total_num.getLocationInWindow(end_location);// 购买数量显示处，动画结束后会在这里

		// X moves linearly from the tap point to 10 dp from the window's left edge, and Y moves
		// down to the cart count while accelerating. Example: a tap at x 600 with dip2px(10)
		// returning 30 gives endX -570.
		int endX = 0 - start_location[0] + DensityUtil.dip2px(context, 10);// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,
				endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// AnimationSet(false) lets each child keep its own interpolator, while the 800 ms duration
		// set here applies to both.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the ball when the flight ends; its layer stays attached to the decor view.
				v.setVisibility(View.GONE);
			}
		});

	}

	// 创建动画层
	private ViewGroup createAnimLayout() {
		// The layer is a transparent, full-size LinearLayout added directly to the decor view so
		// the ball can move above all content. Each call adds another layer.
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	// 设置动画视图在动画层中的位置
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		// The ball is 20 dp square and placed by margins equal to the tap's window coordinates;
		// the params are set after the view was added to the layer.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20));
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	@Override
	public void onBackPressed() {
		// exitWithAnim already finishes the activity and sets the exit transition before the
		// default back handling runs.
		exitWithAnim();

		super.onBackPressed();
	}

	/**
	 * 使用动画退出
	 */
	public void exitWithAnim() {
		// overridePendingTransition right after finish makes this exit use ui_no_anim for the
		// screen that appears and ui_push_left_out for this one.
		finish();
		overridePendingTransition(R.anim.ui_no_anim, R.anim.ui_push_left_out);
	}
}
