/*
 * Binds a shop's product rows and keeps each row's cart count in step with a cart stored in the
 * local database. Each row shows its price, monthly sales and cart state. getShopOrders reads the
 * stored orders into productIdAndNumMap, and getView uses that map to choose between plus/minus
 * controls, a nested list of cart lines, or a button that opens an attribute dialog. Add, remove
 * and add-to-cart taps fill the shared order, terminalProduct and orderProducts fields, then call
 * db.insertOrder. They post a what=100, arg1=2 Message whose obj is the signed price change to
 * parentHandler, and finally re-read the database and refresh. Style/flavor selection runs through
 * label maps that attrDataInit builds and labelInit keeps consistent; showProductAttrSelectDialog
 * is a second dialog path that hands selection to InterSelect. setParentHandler and setShopCart
 * must be called before the first tap, and the context must be a ShopDetailActivity for the
 * attribute dialog.
 */
package com.pelbevik.consumer.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.ProductDetailActivity;
import com.pelbevik.consumer.activity.ShopDetailActivity;
import com.pelbevik.consumer.dao.ZlineSqlite;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.TerminalDeliveryMethod;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalProduct;
import com.pelbevik.consumer.logic.DBOperUtils;
import com.pelbevik.consumer.logic.InterSelect;
import com.pelbevik.consumer.third.bitmapfun.ImageFetcher;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.DensityUtil;
import com.pelbevik.consumer.utils.T;
import com.pelbevik.consumer.utils.ViewFindUtils;
import com.pelbevik.consumer.utils.ViewUtils;
import com.pelbevik.consumer.view.DialogPopWidget.ProductAttrSelectDialog;
import com.pelbevik.consumer.view.FlowLayout.FlowLayout;
import com.pelbevik.consumer.view.LinearAutoAddView;
import com.pelbevik.consumer.view.ZlineLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * List adapter over products; every click listener looks its product up again by the captured
 * position when the click happens, so the list must not change between binding and the click.
 */
public class ShopDetailProductListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Product> products;
	/**
	 * ivAdd and ivSub belong to the attribute dialog inflated in alertDialogInit; the list rows
	 * use the ViewHolder's own controls.
	 */
	private ImageView ivAdd;
	private ImageView ivSub;
	/**
	 * Loaded on the first row that has an article and reused by later rows, so its bounds are set
	 * only once.
	 */
	private Drawable rightDrawable;
	private ArrayList<TerminalOrder> myOrderNumInfos;
	/**
	 * Maps a product id to the stored order for that product. It is null until the first non-empty
	 * read, and getShopOrders rebuilds it on every refresh.
	 */
	private HashMap<Long,TerminalOrder> productIdAndNumMap;
	private ZlineSqlite db;
	private String userPhone;
	private Shop shop;
	/**
	 * order, terminalProduct and orderProducts are reused by every tap. Each tap overwrites their
	 * fields, and orderProducts is cleared before and after use, so it holds one entry when
	 * insertOrder runs. btnAddCar relies on the values the ivMoreAttrs tap left in order and
	 * terminalProduct when it opened the dialog.
	 */
	private TerminalOrder order = new TerminalOrder();
	private TerminalProduct terminalProduct = new TerminalProduct();
	private ArrayList<TerminalProduct> orderProducts = new ArrayList<TerminalProduct>();
	private ImageFetcher fetcher = null;
	/**
	 * Set by the ivMoreAttrs tap just before setAlertDialogComponents loads it into the dialog
	 * image.
	 */
	private String imgUrl = null;
	private View productAttrView;
	private LinearAutoAddView styleForAddView;
	private LinearAutoAddView flaverForAddView;
	private TextView tvAttrProductName;
	private TextView tvDeletePrice;
	private TextView tvAttrProductPrice;
	private Button btnAddCar;
	private ImageView ivProduct;
	private TextView tvPriceAll;
	private TextView tvNums;
	private View alphaView;
	/**
	 * Key is the style value followed by the flavor value, with a missing part left out. For
	 * example, style "L" with flavor "Hot" gives "LHot", style "L" alone gives "L", and an attr
	 * with neither gives "".
	 */
	private HashMap<String,ProductAttr> styleAndFlaverAttrMap = new HashMap<String, ProductAttr>();
	/**
	 * One label view per distinct flavor value, and next line one per distinct style value.
	 * attrDataInit rebuilds both for each product.
	 */
	HashMap<String,ZlineLabel> flaverLabelMap = new HashMap<String, ZlineLabel>();
	HashMap<String,ZlineLabel> styleLabelMap = new HashMap<String, ZlineLabel>();
	/**
	 * flaver2Style lists the styles each flavor appears with, and style2Flaver the flavors each
	 * style appears with. An empty list is stored when an attr has only one of the two.
	 */
	HashMap<String,ArrayList<String>> flaver2Style = new HashMap<String, ArrayList<String>>();
	HashMap<String,ArrayList<String>> style2Flaver = new HashMap<String, ArrayList<String>>();
	/**
	 * Current dialog selection; "" means nothing chosen in that dimension, and the two are joined
	 * in the same order as the keys of styleAndFlaverAttrMap.
	 */
	private String keyFlaver;
	private String keyStyle;
	private ZlineLabel styleLabel;
	private ZlineLabel flaverLabel;
	private String priceRange;
	private TextView tvFlaverLabel;
	private TextView tvStyleLabel;
	private Dialog alertDialog;
	private TextView shopCart;
	private Handler parentHandler;
	/**
	 * Second attribute dialog, used only by showProductAttrSelectDialog. Its views are looked up
	 * once in findDialogView.
	 */
	private ProductAttrSelectDialog dialog;
	/**
	 * Order matters here: alertDialogInit inflates the attribute dialog, findDialogView needs the
	 * dialog created just before, and getShopOrders needs db and a non-null shop to load the
	 * counts.
	 */
	public ShopDetailProductListAdapter(Context context,
			ArrayList<Product> products,String userPhone,Shop shop) {
		super();
		this.context = context;
		this.products = products;
		this.db = new ZlineSqlite(context);
		this.userPhone = userPhone;
		this.shop = shop;
		this.fetcher = ImageFetcher.getInstance(context);
		alertDialogInit();
		dialog = new ProductAttrSelectDialog(context,null);
		findDialogView(dialog);
		getShopOrders();
	}
	/**
	 * The cart view whose window position is the end point of the add-to-cart animation in
	 * setAnim.
	 */
	public void setShopCart(TextView textview){
		shopCart = textview;
	}
	/**
	 * Replaces the list without calling notifyDataSetChanged; the caller must refresh the list.
	 */
	public void setData(ArrayList<Product> products){
		this.products = products;
	}
	@Override
	public int getCount() {
		// Reports 0 rows unless Assert.listAssert accepts the list.
		return Assert.listAssert(products)?products.size():0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its views are cached in a ViewHolder stored as the tag; a
		// recycled row reuses that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shopdetail_product_item, null);
			holder = new ViewHolder();
			holder.tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
			holder.tvOrignPrice = (TextView) convertView.findViewById(R.id.tv_origin_price);
			holder.tvShowPrice = (TextView) convertView.findViewById(R.id.tv_promotion_price);
			// The strike-through flag is set once at inflation, because a recycled row keeps its
			// paint flags.
			holder.tvOrignPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tvSales = (TextView) convertView.findViewById(R.id.tv_sales);
			holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
			holder.ivSub = (ImageView) convertView.findViewById(R.id.iv_sub);
			holder.rlAdd = (RelativeLayout) convertView.findViewById(R.id.rl_add);
			holder.rlSub = (RelativeLayout) convertView.findViewById(R.id.rl_sub);
			holder.lvProducts = (ListView) convertView.findViewById(R.id.lv_products);
			holder.llProductsLayer = (LinearLayout) convertView.findViewById(R.id.ll_product_layer);
			holder.ivMoreAttrs = (ImageView) convertView.findViewById(R.id.iv_more_attrs);
			holder.introductionLayer = (RelativeLayout) convertView.findViewById(R.id.introduction_ll);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The nested cart-lines layer is hidden on every bind so that a recycled row does not keep
		// the previous product's lines; it is shown again below only for a multi-attr product
		// already in the cart.
		holder.llProductsLayer.setVisibility(View.GONE);
		Product product = products.get(position);
		String productName = product.getProductName();
		
		// For a single attr, the promotion price is shown with the struck-out list price when the
		// promotion flag is 1; otherwise only the list price. In both cases the row starts with
		// the attribute button shown and the count controls hidden, and the cart state below may
		// change that.
		if (product.getAttrList().size() == 1) {
			holder.ivMoreAttrs.setVisibility(View.VISIBLE);
			holder.ivAdd.setVisibility(View.GONE);
			holder.ivSub.setVisibility(View.GONE);
			holder.tvNum.setVisibility(View.GONE);
			float originPrice = product.getAttrList().get(0).getPrice();
			if (product.getAttrList().get(0).getExtIsCuxiao() == 1) {
				float showPrice = product.getAttrList().get(0).getPromotionPrice();
				holder.tvShowPrice.setText("￥" + showPrice);
				holder.tvOrignPrice.setText("￥" + originPrice);
				holder.tvOrignPrice.setVisibility(View.VISIBLE);
			}else {
				holder.tvOrignPrice.setVisibility(View.GONE);
				holder.tvShowPrice.setText("￥" + originPrice);
			}
		}else {
			holder.ivMoreAttrs.setVisibility(View.VISIBLE);
			holder.ivAdd.setVisibility(View.GONE);
			holder.ivSub.setVisibility(View.GONE);
			holder.tvNum.setVisibility(View.GONE);
			// A product with several attrs shows its price range string instead of one price.
			String showPriceStr = product.getPriceRange();
			holder.tvShowPrice.setText("￥" + showPriceStr);
			holder.tvOrignPrice.setVisibility(View.GONE);
		}
		
		int sales = product.getSales();
		holder.tvProductName.setText(productName);
		// When the product has an article, " #" is appended and the '#' is replaced by the icon.
		// For example, "Tea" becomes "Tea #" and the ImageSpan covers index 4 to 5.
		if (Assert.stringAssert(product.getArticle(), null)) {
			if(rightDrawable == null){
				rightDrawable = context.getResources().getDrawable(R.drawable.icn_description_store);
				rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			}
			ImageSpan iSpan = new ImageSpan(rightDrawable);
			String productNameStr = new StringBuilder(String.valueOf(productName)).append(" #").toString();
			SpannableStringBuilder builder = new SpannableStringBuilder(productNameStr);  
			builder.setSpan(iSpan, productNameStr.lastIndexOf("#"), productNameStr.lastIndexOf("#") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
			holder.tvProductName.setText(builder);
		}
		// Builds the monthly-sales text around the sales count.
		holder.tvSales.setText(new StringBuilder("月销").append(sales).append("件").toString());
		// The cart state has three outcomes. A multi-attr product with stored lines shows the
		// nested list. A product with no stored lines, or not in the map, hides the count and
		// minus. Any other stored product shows minus, count and plus, and hides the attribute
		// button.
		if (Assert.mapAssert(productIdAndNumMap)) {
			if (productIdAndNumMap.containsKey(product.getProductId())) {
				int number = productIdAndNumMap.get(product.getProductId()).getNumber();
				ArrayList<TerminalProduct> products = productIdAndNumMap.get(product.getProductId()).getProducts();
				if (products.size() > 0 && product.getAttrList().size() > 1) {
					// Each stored TerminalProduct of this product becomes one line. ListView
					// height is set from its children so that the nested list fits inside the row.
					ShopProductAdapter productAdapter = new ShopProductAdapter(context, products);
					productAdapter.setParentHandler(parentHandler);
					holder.lvProducts.setAdapter(productAdapter);
					holder.llProductsLayer.setVisibility(View.VISIBLE);
					ViewUtils.setListViewHeight(holder.lvProducts);
					holder.ivMoreAttrs.setVisibility(View.VISIBLE);
					holder.ivAdd.setVisibility(View.GONE);
					holder.ivSub.setVisibility(View.GONE);
					holder.tvNum.setVisibility(View.GONE);
				}else if (products.size() == 0) {
					holder.tvNum.setVisibility(View.GONE);
					holder.ivSub.setVisibility(View.GONE);
				}else {
					holder.ivMoreAttrs.setVisibility(View.GONE);
					holder.ivAdd.setVisibility(View.VISIBLE);
					// number is the stored order's total count for the product, not the view's
					// previous text.
					holder.tvNum.setText(String.valueOf(number));
					holder.tvNum.setVisibility(View.VISIBLE);
					holder.ivSub.setVisibility(View.VISIBLE);
				}
			}else {
				holder.tvNum.setVisibility(View.GONE);
				holder.ivSub.setVisibility(View.GONE);
			}
		}else {
			holder.tvNum.setVisibility(View.GONE);
			holder.ivSub.setVisibility(View.GONE);
		}
		// Final copy of the holder, so the listeners below update this row's views.
		final ViewHolder boundHolder = holder;
		holder.ivMoreAttrs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Builds a one-item order for the product at this position, copying the shop's
				// delivery settings into a new TerminalDeliveryMethod.
				orderProducts.clear();
				TerminalDeliveryMethod deliveryMethod = new TerminalDeliveryMethod();
				Product product = products.get(position);
				order.setUserPhone(userPhone);
				order.setProductId(product.getProductId());
				order.setNumber(1);
				order.setShopId(shop.getShopId());
				
				deliveryMethod.setBeginMoney(shop.getDeliveryBeginMoney());
				deliveryMethod.setDeliveryFee(shop.getDeliveryFee());
				deliveryMethod.setDeliveryMethodType(shop.getDeliveryMethodType());
				deliveryMethod.setDeliveryPhone(shop.getDeliveryPhone());
				deliveryMethod.setShopId(shop.getShopId());
				deliveryMethod.setDeliveryMethodId(shop.getDeliveryMethodId());
				order.setShop(shop);
				order.setDeliveryMethod(deliveryMethod);
				
				terminalProduct.setImageUrl(product.getImageUrl());
				terminalProduct.setProductName(product.getProductName());
				terminalProduct.setProductDesc(product.getProductDesc());
				imgUrl = product.getImageUrl();
				// Direct add only when there is exactly one attr and it has neither a style nor a
				// flavor dictionary. Any other product opens the selection dialog instead.
				if (product.getAttrList().size() == 1 && product.getAttrList().get(0).getDictOne() == null && product.getAttrList().get(0).getDictTwo() == null) {
					order.setProductAttrid(String.valueOf(product.getAttrList().get(0).getProductAttrId()));
					
					terminalProduct.setProductAttrId(String.valueOf(product.getAttrList().get(0).getProductAttrId()));
					// The unit price is read back from the displayed text after the currency sign,
					// so it is the promotion price when one is shown. For example, "￥12.5" splits
					// to ["", "12.5"], giving 12.5.
					terminalProduct.setPrice(Float.parseFloat(String.valueOf(boundHolder.tvShowPrice.getText().toString().split("￥")[1])));
					terminalProduct.setFlaver(null);
					terminalProduct.setStyle(null);
					terminalProduct.setPackCost(product.getAttrList().get(0).getPackCost());
					orderProducts.add(terminalProduct);
					order.setProducts(orderProducts);
					// If the product is already stored, the displayed count goes up by one;
					// otherwise the row switches to count "1" with minus shown.
					if (productIdAndNumMap != null && productIdAndNumMap.containsKey(order.getProductId())) {
						int num = Integer.parseInt(boundHolder.tvNum.getText().toString().toString());
						num = num + 1;
						boundHolder.tvNum.setText(String.valueOf(num));
						boundHolder.tvNum.setVisibility(View.VISIBLE);
						boundHolder.ivSub.setVisibility(View.VISIBLE);
					}else {
						boundHolder.ivMoreAttrs.setVisibility(View.GONE);
						boundHolder.tvNum.setVisibility(View.VISIBLE);
						boundHolder.tvNum.setText("1");
						boundHolder.ivSub.setVisibility(View.VISIBLE);
					}
					
					// The Message carries the cart total change as a Float: unit price plus pack
					// cost, for example 12.5 + 1.0 = 13.5.
					Message message = new Message();
					message.what = 100;
					message.arg1 = 2;
					message.obj = terminalProduct.getPrice() + terminalProduct.getPackCost();
					parentHandler.sendMessage(message );
					// order.number is 1 here and -1 in the minus handler, so insertOrder is given
					// the change in count for this attr.
					db.insertOrder(order);
					
					// The tapped view's window position is where the flying cart icon starts.
					int[] start_location  = new int[2];
					v.getLocationInWindow(start_location);//获得点击的图片的位置  
					ImageView buyImg = new ImageView(context);
					buyImg.setImageResource(R.drawable.icn_cart_movement);
					setAnim(buyImg, start_location);
					// Re-reads the database and calls notifyDataSetChanged, so every row is
					// rebound from stored counts and the text set above is replaced by the stored
					// value.
					updateShopOrders(order);
					DBOperUtils.RecentBrowsing.add(context, product);
					orderProducts.clear();
				}else {
					//attr data init product.getAttrList()
					attrDataInit(product.getAttrList());
					setAlertDialogComponents(product);
					tvAttrProductName.setText("【" + product.getProductName() + "】" + product.getProductDesc().replaceAll("\n", ""));
				}
			}
		});
		// Same as the direct-add path above, but this applies to any single-attr product whatever
		// its dictionaries, and taps on multi-attr products do nothing here.
		holder.rlAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				orderProducts.clear();
				TerminalDeliveryMethod deliveryMethod = new TerminalDeliveryMethod();
				Product product = products.get(position);
				order.setUserPhone(userPhone);
				order.setProductId(product.getProductId());
				order.setNumber(1);
				order.setShopId(shop.getShopId());
				
				deliveryMethod.setBeginMoney(shop.getDeliveryBeginMoney());
				deliveryMethod.setDeliveryFee(shop.getDeliveryFee());
				deliveryMethod.setDeliveryMethodType(shop.getDeliveryMethodType());
				deliveryMethod.setDeliveryPhone(shop.getDeliveryPhone());
				deliveryMethod.setShopId(shop.getShopId());
				deliveryMethod.setDeliveryMethodId(shop.getDeliveryMethodId());
				order.setShop(shop);
				order.setDeliveryMethod(deliveryMethod);
				
				terminalProduct.setImageUrl(product.getImageUrl());
				terminalProduct.setProductName(product.getProductName());
				terminalProduct.setProductDesc(product.getProductDesc());
				if (product.getAttrList().size() == 1) {
					order.setProductAttrid(String.valueOf(product.getAttrList().get(0).getProductAttrId()));
					
					terminalProduct.setProductAttrId(String.valueOf(product.getAttrList().get(0).getProductAttrId()));
					terminalProduct.setPrice(Float.parseFloat(String.valueOf(boundHolder.tvShowPrice.getText().toString().split("￥")[1])));
					terminalProduct.setFlaver(null);
					terminalProduct.setStyle(null);
					terminalProduct.setPackCost(product.getAttrList().get(0).getPackCost());
					orderProducts.add(terminalProduct);
					order.setProducts(orderProducts);
					if (productIdAndNumMap != null && productIdAndNumMap.containsKey(order.getProductId())) {
						int num = Integer.parseInt(boundHolder.tvNum.getText().toString().toString());
						num = num + 1;
						boundHolder.tvNum.setText(String.valueOf(num));
						boundHolder.tvNum.setVisibility(View.VISIBLE);
						boundHolder.ivSub.setVisibility(View.VISIBLE);
					}else {
						boundHolder.tvNum.setVisibility(View.VISIBLE);
						boundHolder.tvNum.setText("1");
						boundHolder.ivSub.setVisibility(View.VISIBLE);
					}
					
					Message message = new Message();
					message.what = 100;
					message.arg1 = 2;
					message.obj = terminalProduct.getPrice() + terminalProduct.getPackCost();
					parentHandler.sendMessage(message );
					db.insertOrder(order);
					
					int[] start_location  = new int[2];
					v.getLocationInWindow(start_location);//获得点击的图片的位置  
					ImageView buyImg = new ImageView(context);
					buyImg.setImageResource(R.drawable.icn_cart_movement);
					setAnim(buyImg, start_location);
					updateShopOrders(order);
					orderProducts.clear();
					DBOperUtils.RecentBrowsing.add(context, product);
				}
			}
		});
		holder.rlSub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while the minus area itself is hidden or invisible.
				if (v.getVisibility() == View.GONE || v.getVisibility() == View.INVISIBLE) {
					return;
				}
				// A new order is used here, so the shared order built by add taps is left
				// untouched; number -1 marks a removal.
				TerminalOrder order = new TerminalOrder();
				Product product = products.get(position);
				if (product.getAttrList().size() == 1) {
					order.setProductAttrid(String.valueOf(product.getAttrList().get(0).getProductAttrId()));
					order.setNumber(-1);
					order.setProductId(product.getProductId());
					order.setShopId(shop.getShopId());
					if (Assert.mapAssert(productIdAndNumMap) && productIdAndNumMap.containsKey(order.getProductId())) {
						// The new count comes from the displayed text. At 0 the count and minus
						// become INVISIBLE, which keeps their space in the row. Above 0 the text
						// is updated. Below 0 only a refresh is done.
						int num = Integer.parseInt(boundHolder.tvNum.getText().toString().toString());
						num = num - 1;
						//删除
						if (num == 0) {
							boundHolder.tvNum.setVisibility(View.INVISIBLE);
							boundHolder.ivSub.setVisibility(View.INVISIBLE);
							db.insertOrder(order);
							updateShopOrders(order);
							Message message = new Message();
							message.what = 100;
							message.arg1 = 2;
							// The negative change matches what an add posted: promotion or list
							// price plus pack cost. For example, a promotion price of 10 with pack
							// cost 1 gives -11.0.
							if (product.getAttrList().get(0).getExtIsCuxiao() == 1) {
								message.obj = - product.getAttrList().get(0).getPromotionPrice() - product.getAttrList().get(0).getPackCost();
							}else {
								message.obj = - product.getAttrList().get(0).getPrice() - product.getAttrList().get(0).getPackCost();
							}
							parentHandler.sendMessage(message );
						}else if (num > 0) {
							//更新
							boundHolder.tvNum.setText(String.valueOf(num));
							db.insertOrder(order);
							updateShopOrders(order);
							Message message = new Message();
							message.what = 100;
							message.arg1 = 2;
							if (product.getAttrList().get(0).getExtIsCuxiao() == 1) {
								message.obj = - product.getAttrList().get(0).getPromotionPrice() - product.getAttrList().get(0).getPackCost();
							}else {
								message.obj = - product.getAttrList().get(0).getPrice() - product.getAttrList().get(0).getPackCost();
							}
							parentHandler.sendMessage(message );
						}else {
							updateShopOrders(order);
						}
					}
				}
				
			}
		});
		
		holder.introductionLayer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Product product = products.get(position);
				// Opens the detail screen with the product serialized into the extras.
				// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
				Intent intent = new Intent(context, ProductDetailActivity.class);
    			Bundle bundle = new Bundle();//创建 Bundle对象
    			bundle.putSerializable("product", product);//装入数据
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Refreshes productIdAndNumMap from the database for the current shop. When nothing is stored,
	 * the method returns with the map empty or still null.
	 */
	public void getShopOrders(){
		if (Assert.mapAssert(productIdAndNumMap)) {
			productIdAndNumMap.clear();
		}
		// The database helper is recreated if it was dropped, because the lookup below needs it.
		if (this.db == null) {
			this.db = new ZlineSqlite(context);
		}
		this.myOrderNumInfos = this.db.getOrderNumInfos(this.shop.getShopId());
		if (!Assert.listAssert(myOrderNumInfos)) {
			return;
		}
		// A fresh map is built on each call. If two rows share a product id, the later one
		// overwrites the earlier.
		productIdAndNumMap = new HashMap<Long, TerminalOrder>();
		for(TerminalOrder order : myOrderNumInfos){
			Long productId = order.getProductId();
			productIdAndNumMap.put(productId, order);
		}
	}
	/**
	 * Reloads the stored counts and rebinds every row; the order argument is not read.
	 */
	private void updateShopOrders(TerminalOrder order){
		getShopOrders();
		notifyDataSetChanged();
	}
	public void setShop(Shop shop){
		this.shop = shop;
	}
	
	/**
	 * Builds the attribute dialog once, reusing its content view for every product. The window has
	 * a transparent background with dimming behind it, and a tap on alphaView closes it.
	 */
	private void alertDialogInit(){
		 productAttrView = LayoutInflater.from(context).inflate(R.layout.product_attr_layout, null);
		 styleForAddView = (LinearAutoAddView) productAttrView.findViewById(R.id.addview_style);
		 flaverForAddView = (LinearAutoAddView) productAttrView.findViewById(R.id.addview_flaver);
		 tvAttrProductName = (TextView) productAttrView.findViewById(R.id.tv_product_name);
		 tvAttrProductPrice = (TextView) productAttrView.findViewById(R.id.tv_show_price);
		 btnAddCar = (Button) productAttrView.findViewById(R.id.btn_addcar);
		 ivProduct = (ImageView) productAttrView.findViewById(R.id.iv_product);
		 tvDeletePrice = (TextView) productAttrView.findViewById(R.id.tv_delete_price);
		 ivSub = (ImageView) productAttrView.findViewById(R.id.iv_sub);
		 ivAdd = (ImageView) productAttrView.findViewById(R.id.iv_add);
		 tvNums = (TextView) productAttrView.findViewById(R.id.tv_num);
		 tvPriceAll = (TextView) productAttrView.findViewById(R.id.tv_priceall);
		 alphaView = productAttrView.findViewById(R.id.alpha_view);
		 tvFlaverLabel = (TextView) productAttrView.findViewById(R.id.tv_flaver);
		 tvStyleLabel = (TextView) productAttrView.findViewById(R.id.tv_style);
		 alertDialog = new Dialog(context);
		 alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000));
		 alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		 alertDialog.setContentView(productAttrView);
		 alphaView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		 // Dialog minus works on the attr for the current style+flavor key; with no matching attr
		 // a short prompt is shown. Going to 0 or below closes the dialog and leaves the count as
		 // it was. Otherwise total = count × (price + pack cost), for example 2 × (8 + 1) =
		 // "￥18.0".
		 ivSub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Assert.stringAssert(keyFlaver, null)) {
					keyFlaver = "";
				}
				if (!Assert.stringAssert(keyStyle, null)) {
					keyStyle = "";
				}
				String key = new StringBuilder(keyStyle).append(keyFlaver).toString();
				ProductAttr productAttr = styleAndFlaverAttrMap.get(key);
				if (productAttr == null) {
					Toast.makeText(context, "请选择相应的规格和口味", Toast.LENGTH_SHORT).show();
				}else {
					int number = Integer.parseInt(tvNums.getText().toString());
					number = number - 1;
					if (number <= 0) {
						alertDialog.dismiss();
					}else {
						float priceAll = 0.0f;
						if (productAttr.getExtIsCuxiao() == 1) {
							priceAll = number * (productAttr.getPromotionPrice() + productAttr.getPackCost());
						}else {
							priceAll = number * (productAttr.getPrice() + productAttr.getPackCost());
						}
						tvPriceAll.setText("￥" + priceAll);
						tvNums.setText(String.valueOf(number));
					}
				}
			}
		});
		// Dialog plus uses the same key lookup and total formula with no upper limit. For example,
		// 1 becomes 2 at 8 + 1 each, giving "￥18.0".
		ivAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Assert.stringAssert(keyFlaver, null)) {
					keyFlaver = "";
				}
				if (!Assert.stringAssert(keyStyle, null)) {
					keyStyle = "";
				}
				String key = new StringBuilder(keyStyle).append(keyFlaver).toString();
				ProductAttr productAttr = styleAndFlaverAttrMap.get(key);
				if (productAttr == null) {
					Toast.makeText(context, "请选择相应的规格和口味", Toast.LENGTH_SHORT).show();
				}else {
					int number = Integer.parseInt(tvNums.getText().toString());
					number = number + 1;
					float priceAll = 0.0f;
					if (productAttr.getExtIsCuxiao() == 1) {
						priceAll = number * (productAttr.getPromotionPrice() + productAttr.getPackCost());
					}else {
						priceAll = number * (productAttr.getPrice() + productAttr.getPackCost());
					}
					tvPriceAll.setText("￥" + priceAll);
					tvNums.setText(String.valueOf(number));
				}
			}
		});
		 // Adds the chosen attr with the dialog's count, completing the shared order that the
		 // ivMoreAttrs tap filled. The stored price is the promotion price when the flag is 1.
		 btnAddCar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Assert.stringAssert(keyFlaver, null)) {
					keyFlaver = "";
				}
				if (!Assert.stringAssert(keyStyle, null)) {
					keyStyle = "";
				}
				String key = new StringBuilder(keyStyle).append(keyFlaver).toString();
				ProductAttr productAttr = styleAndFlaverAttrMap.get(key);
				if (productAttr == null) {
					Toast.makeText(context, "请选择相应的规格和口味", Toast.LENGTH_SHORT).show();
				}else {
					int number = Integer.parseInt(tvNums.getText().toString());
					order.setProductAttrid(String.valueOf(productAttr.getProductAttrId()));
					terminalProduct.setProductAttrId(String.valueOf(productAttr.getProductAttrId()));
					//判断是否促销，插入的是折扣价还是非折扣价
					if (productAttr.getExtIsCuxiao() == 1) {
						terminalProduct.setPrice(productAttr.getPromotionPrice());
					}else {
						terminalProduct.setPrice(productAttr.getPrice());
					}
					terminalProduct.setFlaver(keyFlaver);
					terminalProduct.setStyle(keyStyle);
					terminalProduct.setPackCost(productAttr.getPackCost());
					orderProducts.add(terminalProduct);
					order.setProducts(orderProducts);
					
					order.setNumber(number);
					db.insertOrder(order);
					Message message = new Message();
					message.what = 100;
					message.arg1 = 2;
					// Total change is count × (unit price + pack cost), for example 2 × 8 + 2 × 1
					// = 18.0.
					message.obj = terminalProduct.getPrice()*number + terminalProduct.getPackCost()*number;
					parentHandler.sendMessage(message );
					updateShopOrders(order);
					orderProducts.clear();
					alertDialog.dismiss();
					// Recent browsing gets a minimal Product carrying only the id and image taken
					// from the attr.
					Product product = new Product();
					product.setProductId(productAttr.getProductId());
					product.setImageUrl(productAttr.getImageUrl());
					DBOperUtils.RecentBrowsing.add(context, product);
				}
			}
		});
	}
	/**
	 * Resets all label maps and the selection, then makes one pass over the attrs. dictOne gives
	 * the style value and dictTwo the flavor value, and each attr is indexed by its combined key.
	 */
	private void attrDataInit(List<ProductAttr> list){
		flaverLabelMap.clear();
		styleLabelMap.clear();
		styleAndFlaverAttrMap.clear();
		flaver2Style.clear();
		style2Flaver.clear();
		keyFlaver = "";
		keyStyle = "";
		for (final ProductAttr attr : list) {
			//初始化styleAndFlaverAttrMap
			final String dictStyle;
			final String dictFlaver;
			String key = "";
			
			if(attr.getDictOne() != null){
				dictStyle = attr.getDictOne().getDictValue();
			}else {
				dictStyle = null;
			}
			if (attr.getDictTwo() != null) {
				dictFlaver = attr.getDictTwo().getDictValue();
			}else {
				dictFlaver = null;
			}
			
			//存储两个map,保证能存取每个属性的所有
			if (Assert.stringAssert(dictStyle, null)) {
				key = new StringBuilder(key).append(dictStyle).toString();
				//初始化styleLabelMap
				if (!styleLabelMap.containsKey(dictStyle)) {
					final ZlineLabel styleLabel = new ZlineLabel(context);
					styleLabel.setText(dictStyle);
					styleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
					int padding = DensityUtil.dip2px(context, 10);
					styleLabel.setPadding(padding,padding,padding,padding);
					styleLabel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//初始化Flaver标签
							styleLabel.setBackGround();
							if (styleLabel.getStatus() == 1) {
								keyStyle = styleLabel.getText().toString();
							}else {
								keyStyle = "";
							}
							//根据选择的标签处理Flaver标签的点击状态
							labelInit(keyStyle);
						}
					});
					styleLabelMap.put(dictStyle, styleLabel);
				}
				if (Assert.stringAssert(dictFlaver, null)) {
					if (!style2Flaver.containsKey(dictStyle)) {
						ArrayList<String> flavers = new ArrayList<String>();
						flavers.add(dictFlaver);
						style2Flaver.put(dictStyle, flavers);
					}else if (!style2Flaver.get(dictStyle).contains(dictFlaver)) {
						style2Flaver.get(dictStyle).add(dictFlaver);
					}
				}else {
					ArrayList<String> flavers = new ArrayList<String>();
					style2Flaver.put(dictStyle, flavers);
				}
				
			}
			// Flavors mirror the style steps, and the flavor part is appended after the style part
			// in the key.
			if (Assert.stringAssert(dictFlaver, null)) {
				key = new StringBuilder(key).append(dictFlaver).toString();
				//flaverLabelMap 和style相同
				if (!flaverLabelMap.containsKey(dictFlaver)) {
					final ZlineLabel flaverLabel = new ZlineLabel(context);
					flaverLabel.setText(dictFlaver);
					flaverLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
					int padding = DensityUtil.dip2px(context, 10);
					flaverLabel.setPadding(padding,padding,padding,padding);
					flaverLabel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							flaverLabel.setBackGround();
							if (flaverLabel.getStatus() == 1) {
								keyFlaver = flaverLabel.getText().toString();
							}else {
								keyFlaver = "";
							}
							labelInit(keyFlaver);
						}
					});
					flaverLabelMap.put(dictFlaver,flaverLabel);
				}
				if (Assert.stringAssert(dictStyle, null)) {
					if (!flaver2Style.containsKey(dictFlaver)) {
						ArrayList<String> styles = new ArrayList<String>();
						styles.add(dictStyle);
						flaver2Style.put(dictFlaver, styles);
					}else if (!flaver2Style.get(dictFlaver).contains(dictStyle)) {
						flaver2Style.get(dictFlaver).add(dictStyle);
					}
				}else {
					ArrayList<String> styles = new ArrayList<String>();
					flaver2Style.put(dictFlaver, styles);
				}
			}
			// Attrs with the same combined key overwrite each other, so the last one in the list
			// is used.
			styleAndFlaverAttrMap.put(key, attr);
		}
		
		//map初始化完毕，初始化label标签,当style或者flaver只有一个时候，缺省选择他们
		if (style2Flaver.keySet().size() == 1) {
			keyStyle = style2Flaver.keySet().toArray(new String[0])[0];
			labelInit(keyStyle);
		}
		if (flaver2Style.keySet().size() == 1) {
			keyFlaver = flaver2Style.keySet().toArray(new String[0])[0];
			labelInit(keyFlaver);
		}
	}
	/**
	 * key is the value just toggled, or "" after a deselect. A flavor name is checked first, so a
	 * text used as both a flavor and a style takes the flavor branch. The other dimension's labels
	 * are reset when compatible and greyed when not, skipping its current compatible choice. Then
	 * the price for the combined key, without pack cost, is shown and the count reset to 1.
	 */
	private void labelInit(String key){
		if (Assert.stringAssert(key, null)) {
			if (flaver2Style.containsKey(key)) {
				ArrayList<String> styles = flaver2Style.get(key);
				Set<String> stylesSet = styleLabelMap.keySet();
				Set<String> flaversSet = flaverLabelMap.keySet();
				//非可选怎么处理
				for (String style : stylesSet) {
					if (style.equals(keyStyle) && styles.contains(keyStyle)) {
						continue;
					}
					if (styles.contains(style)) {
						styleLabelMap.get(style).Init();
					}else {
						styleLabelMap.get(style).changeGray();
					}
				}
				for (String flaver :flaversSet) {
					// Other flavor labels that are clickable are reset through Init; the chosen
					// label, and any that report not clickable, get selected().
					if (!flaver.equals(key) && flaverLabelMap.get(flaver).isClickable() ){
						flaverLabelMap.get(flaver).Init();
					}else {
						flaverLabelMap.get(flaver).selected();
					}
				}
				if (!Assert.stringAssert(keyStyle, null)) {
					keyStyle = "";
				}
				if (!Assert.stringAssert(keyFlaver, null)) {
					keyFlaver = "";
				}
				String styleAndFlaver = new StringBuilder(keyStyle).append(keyFlaver).toString();
				ProductAttr attr = styleAndFlaverAttrMap.get(styleAndFlaver);
				// With no attr for the combined key, for example only a style chosen where flavors
				// exist, the total is blanked.
				if (attr != null) {
					if (attr.getExtIsCuxiao() ==1) {
						tvPriceAll.setText("￥" + attr.getPromotionPrice());
					}else {
						tvPriceAll.setText("￥" + attr.getPrice());
					}
					tvNums.setText("1");
				}else {
					tvPriceAll.setText("");
					tvNums.setText("1");
				}
			}else if (style2Flaver.containsKey(key)) {
				ArrayList<String> flavers = style2Flaver.get(key);
				Set<String> flaversSet = flaverLabelMap.keySet();
				Set<String> stylesSet = styleLabelMap.keySet();
				//非可选怎么处理
				for (String flaver : flaversSet) {
					if (flaver.equals(keyFlaver) && flavers.contains(keyFlaver) ) {
						continue;
					}
					if (flavers.contains(flaver)) {
						flaverLabelMap.get(flaver).Init();
					}else {
						flaverLabelMap.get(flaver).changeGray();
					}
				}
				for (String style :stylesSet) {
					if (!style.equals(key) && styleLabelMap.get(style).isClickable() ) {
						styleLabelMap.get(style).Init();
					}else {
						styleLabelMap.get(style).selected();
					}
				}
				if (!Assert.stringAssert(keyStyle, null)) {
					keyStyle = "";
				}
				if (!Assert.stringAssert(keyFlaver, null)) {
					keyFlaver = "";
				}
				String styleAndFlaver = new StringBuilder(keyStyle).append(keyFlaver).toString();
				ProductAttr attr = styleAndFlaverAttrMap.get(styleAndFlaver);
				if (attr != null) {
					if (attr.getExtIsCuxiao() ==1) {
						tvPriceAll.setText("￥" + attr.getPromotionPrice());
					}else {
						tvPriceAll.setText("￥" + attr.getPrice());
					}
					tvNums.setText("1");
				}else {
					tvPriceAll.setText("");
					tvNums.setText("1");
				}
			}
		}else  {
			// After a deselect, labels of the other dimension are reset through Init depending on
			// Assert.stringAssert checks of the current keys, leaving the still-chosen one alone;
			// count and total go back to "1" and empty.
			Set<String> flavers = flaverLabelMap.keySet();
			Set<String> styles = styleLabelMap.keySet();
			if (!Assert.stringAssert(keyStyle, "")) {
				for (String flaver : flavers) {
					if (!flaver.equals(keyFlaver)) {
						flaverLabelMap.get(flaver).Init();
					}
				}
			}
			if (!Assert.stringAssert(keyFlaver, "")) {
				for (String style :styles) {
					if (!style.equals(keyStyle)) {
						styleLabelMap.get(style).Init();
					}
				}
			}
			tvNums.setText("1");
			tvPriceAll.setText("");
		}
	}
	/**
	 * Fills the dialog for the product whose maps attrDataInit just built: image, price range,
	 * count 1 and a starting total from any preselected key. It then places the labels, shows the
	 * dialog at the bottom full width, and asks the activity to zoom while the dialog is open.
	 */
	private void setAlertDialogComponents(Product product) {
		fetcher.setLoadingImage(R.drawable.quality_huanchong);
		fetcher.loadImage(imgUrl, ivProduct);
		priceRange = product.getPriceRange();
		tvAttrProductPrice.setText("￥" + priceRange);
		tvNums.setText("1");
		if (keyStyle == null && keyFlaver == null) {
			tvPriceAll.setText(" ");
		}else {
			if (!Assert.stringAssert(keyStyle, null)) {
				keyStyle = "";
			}
			if (!Assert.stringAssert(keyFlaver, null)) {
				keyFlaver = "";
			}
			// A blank total means no attr matches the current selection yet.
			String key = new StringBuilder(keyStyle).append(keyFlaver).toString();
			ProductAttr selectedAttr = styleAndFlaverAttrMap.get(key);
			// nothing selected yet for products with several choices
			if (selectedAttr == null) {
				tvPriceAll.setText(" ");
			}else if (selectedAttr.getExtIsCuxiao() == 1) {
				tvPriceAll.setText("￥" + selectedAttr.getPromotionPrice());
			}else {
				tvPriceAll.setText("￥" + selectedAttr.getPrice());
			}
		}
		// The containers still hold the previous product's labels, so they are emptied before the
		// new labels are added.
		styleForAddView.removeAllViews();
		flaverForAddView.removeAllViews();
		styleLabel = null;
		flaverLabel = null;
		Set<String> flaversSet = flaverLabelMap.keySet();
		Set<String> stylesSet = styleLabelMap.keySet();
		for (String flaver : flaversSet) {
			flaverForAddView.addView(flaverLabelMap.get(flaver));
		}
		// A dimension with no values hides both its heading and its container.
		if(flaversSet == null || flaversSet.size() == 0){
			tvFlaverLabel.setVisibility(View.GONE);
			flaverForAddView.setVisibility(View.GONE);
		}else {
			tvFlaverLabel.setVisibility(View.VISIBLE);
			flaverForAddView.setVisibility(View.VISIBLE);
		}
		for (String style : stylesSet) {
			styleForAddView.addView(styleLabelMap.get(style));
		}
		if(stylesSet == null || stylesSet.size() == 0){
			tvStyleLabel.setVisibility(View.GONE);
			styleForAddView.setVisibility(View.GONE);
		}else {
			tvStyleLabel.setVisibility(View.VISIBLE);
			styleForAddView.setVisibility(View.VISIBLE);
		}
		//初始化alertDialog
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.dialog_anim); // 添加动画
		LayoutParams dialogParams = window.getAttributes();
		dialogParams.width = LayoutParams.MATCH_PARENT;
		dialogParams.height = LayoutParams.WRAP_CONTENT;
		alertDialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
		alertDialog.show();
		((ShopDetailActivity)context).windowZoomIn();
		alertDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				((ShopDetailActivity)context).windowZoomOut();
			}
		});
	}
	/**
	 * Adds a new full-screen transparent layer to the activity's decor view on each call, as the
	 * parent of the flying icon; the context must be an Activity.
	 */
	private ViewGroup createAnimLayout() {
        ViewGroup rootView = (ViewGroup) ((Activity)context).getWindow()
                .getDecorView();
        LinearLayout animLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }
	
	/**
	 * Sizes the icon to 20dp and places it using margins equal to its start coordinates in the
	 * window, then returns the same view.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 20),DensityUtil.dip2px(context, 20));
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

	/**
	 * The icon moves linearly on X to 10dp from the left edge and with acceleration on Y to the
	 * cart's height, which gives a curved path over 800 ms. For example, start (600, 900) and cart
	 * y 1800 at 3 px per dp gives endX = -600 + 30 = -570 and endY = 900. The icon is hidden when
	 * the animation ends.
	 */
	private void setAnim(final View v, int[] startLocation) {
        ViewGroup anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);//把动画小球添加到动画层
        final View view = addViewToAnimLayout(anim_mask_layout, v, startLocation);
        int[] endLocation = new int[2];// 存储动画结束位置的X，Y坐标
        shopCart.getLocationInWindow(endLocation);// shopCart是那个购物车

        // 计算位移
        int endX = 0 - startLocation[0] + DensityUtil.dip2px(context, 10);// 动画位移的X坐标
        int endY = endLocation[1] - startLocation[1];// 动画位移的y坐标
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0,0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0,0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(800);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new AnimationListener() {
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
                v.setVisibility(View.GONE);
            }
        });
    }
	/**
	 * Cached row views, stored as the row's tag so a recycled row skips the view lookups.
	 */
	static class ViewHolder{
		TextView tvProductName;
		TextView tvOrignPrice;
		TextView tvShowPrice;
		TextView tvNum;
		TextView tvSales;
		ImageView ivAdd;
		ImageView ivSub;
		RelativeLayout rlAdd;
		RelativeLayout rlSub;
		ListView lvProducts;
		LinearLayout llProductsLayer;
		ImageView ivMoreAttrs;
		RelativeLayout introductionLayer;
	}
	/**
	 * Receives the Messages that report cart total changes; it must be set before any add or
	 * remove tap.
	 */
	public void setParentHandler(Handler handler){
		parentHandler = handler;
	}
	/**
	 * Views of the second attribute dialog, found once by findDialogView and filled by
	 * showProductAttrSelectDialog.
	 */
	private TextView tv_product_name;
	private TextView tv_price_range;
	private ImageView iv_product_logo;
	private TextView tv_price_with_line;
	private LinearLayout ll_spec;
	private FlowLayout layout_spec;
	private LinearLayout ll_taste;
	private FlowLayout layout_taste;
	private TextView tv_price_sum;
	private ImageView iv_minus;
	private TextView tv_num;
	private ImageView iv_plus;
	private TextView tv_add_to_shopping_cart;
	private void findDialogView(
			ProductAttrSelectDialog productAttrSelectDialog) {
		// Lookups run against the dialog's decor view, so they succeed without the dialog being
		// shown.
		View dialogDecorView = productAttrSelectDialog.getWindow().getDecorView();
		ll_spec = ViewFindUtils.find(dialogDecorView, R.id.ll_spec);
		layout_spec = ViewFindUtils.find(dialogDecorView, R.id.layout_spec);
		ll_taste = ViewFindUtils.find(dialogDecorView, R.id.ll_taste);
		layout_taste = ViewFindUtils.find(dialogDecorView, R.id.layout_taste);
		iv_plus = ViewFindUtils.find(dialogDecorView, R.id.iv_plus);
		iv_minus = ViewFindUtils.find(dialogDecorView, R.id.iv_minus);
		tv_add_to_shopping_cart = ViewFindUtils.find(dialogDecorView, R.id.tv_add_to_shopping_cart);
		tv_num = ViewFindUtils.find(dialogDecorView, R.id.tv_num);
		tv_price_sum = ViewFindUtils.find(dialogDecorView, R.id.tv_price_sum);
		tv_product_name = ViewFindUtils.find(dialogDecorView, R.id.tv_product_name);
		tv_price_range = ViewFindUtils.find(dialogDecorView, R.id.tv_price_range);
		tv_price_with_line = ViewFindUtils.find(dialogDecorView, R.id.tv_price_with_line);
		iv_product_logo = ViewFindUtils.find(dialogDecorView, R.id.iv_product_logo);
	}
	/**
	 * Fills the second dialog for one product and wires its controls. InterSelect builds the spec
	 * and taste labels and reports the current attr, and the count lives on that attr's
	 * purchaseNum field.
	 */
	public void showProductAttrSelectDialog(final Product product) {
		tv_product_name.setText(product.productName);
		tv_price_range.setText("￥" +product.priceRange);
		// With an empty image URL the placeholder is set directly; otherwise Picasso loads the
		// image and falls back to the same drawable on error.
		if (!TextUtils.isEmpty(product.imageUrl)) { 
			Picasso.with(context) 
			.load(product.imageUrl) 
			.placeholder(R.drawable.quality_huanchong) 
			.error(R.drawable.quality_huanchong) 
			.into(iv_product_logo); 
		}
		else { 
			iv_product_logo.setImageResource(R.drawable.quality_huanchong); 
			 }
		
		tv_num.setText("1");
		tv_price_sum.setText("￥0");

		final InterSelect interSelect = new  InterSelect(context,product.attrList,ll_spec,layout_spec,ll_taste,layout_taste);
		interSelect.setOnProductAttrsSelectL(new InterSelect.OnProductAttrsSelectL() {
			@Override
			public void onSelect(ProductAttr productAttr) {
				// A cleared selection resets to "￥0" and count 1. A new selection shows its unit
				// price, promotion price when the flag is 1, and resets that attr's purchaseNum to
				// 1.
				if (productAttr == null) {
					tv_price_sum.setText("￥0");
					tv_num.setText("1");
				} else {
					if(productAttr.extIsCuxiao == 1){
						tv_price_sum.setText("￥" + productAttr.promotionPrice);
					}else{
						tv_price_sum.setText("￥" +productAttr.price);
					}
					productAttr.purchaseNum = 1;
				}
			}
		});

		//加减号
		iv_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a selected attr a short prompt is shown. Otherwise total = unit price ×
				// count, for example 9.5 × 3 = "￥28.5".
				ProductAttr productAttr = interSelect.getCurrentProductAttr();
				if (productAttr == null) {
					T.showShort(context,"请选择规格或者风味");
				} else {
					productAttr.purchaseNum++;
					tv_num.setText(""+productAttr.purchaseNum);
					if(productAttr.extIsCuxiao == 1){
						tv_price_sum.setText("￥"+productAttr.promotionPrice*productAttr.purchaseNum);
					}else{
						tv_price_sum.setText("￥"+productAttr.price*productAttr.purchaseNum);
					}
				}
			}
		});
		iv_minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked before the selection, so minus at count "1" closes the dialog and the
				// count never goes below 1 through this button.
				if (tv_num.getText().toString().equals("1")) {
					dialog.dismiss();
				} else {
					ProductAttr productAttr = interSelect.getCurrentProductAttr();
					if (productAttr == null) {
						T.showShort(context,"请选择规格或者风味");
					} else {
						productAttr.purchaseNum--;
						tv_num.setText(""+productAttr.purchaseNum);
						if(productAttr.extIsCuxiao == 1){
							tv_price_sum.setText("￥"+productAttr.promotionPrice*productAttr.purchaseNum);
						}else{
							tv_price_sum.setText("￥"+productAttr.price*productAttr.purchaseNum);
						}
					}
				}
			}
		});
		//加入购物车
		tv_add_to_shopping_cart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a selected attr a short prompt is shown.
				ProductAttr productAttr = interSelect.getCurrentProductAttr();
				if (productAttr == null) {
					T.showShort(context,"请选择规格或者风味");
				} else {
					int purchaseNum = productAttr.purchaseNum;
				}
			}
		});
		
		// Listeners are attached again on each call, so they use this call's InterSelect and
		// product.
		dialog.show();
	}
}
