/*
 * Shows a shop's cart as a bottom sheet that lists purchased items with their subtotals, item
 * count and delivery-threshold message. `show(Shop)` reads the shop's `ProductAttr` rows from
 * `Dao` and sums their prices and packing fees. It then splits partly promoted items into two
 * rows, applies `ShopPromotionCalc`, fills the views and slides the sheet in while shrinking
 * `animateView`. `dismiss()` plays the reverse animations and closes the real `Dialog` only when
 * the slide-out ends. The `contents` list is shared by reference between the dialog and its
 * adapter, so it is refilled in place before `notifyDataSetChanged`.
 */
package com.pelbevik.consumer.view.DialogPopWidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.logic.CommonLogicUtils;
import com.pelbevik.consumer.logic.ShopPromotionCalc;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.util.ArrayList;

/**
 * Bottom-sheet `Dialog` whose open and close are driven by animations rather than by the window
 * alone.
 */
public class ShopConsumeInfoDialog extends Dialog {
	private Context context;
	private LinearLayout ll_top;
	private LinearLayout ll_control_height;
	private TranslateAnimation show_from_bottom;
	private TranslateAnimation hide_to_bottom;
	private ScaleAnimation windwo_zoom_in;
	private ScaleAnimation windwo_zoom_out;
	private DisplayMetrics dm;
	/**
	 * Fraction of screen width given to the sheet; at 1 the sheet spans the full width.
	 */
	private float scale = 1; //设置对话框的大小
	private View animateView;
	/**
	 * True while the slide-out animation runs, so back presses are ignored until `superDismiss`
	 * has run.
	 */
	private boolean isAnim;
	private ListView lv_shop_consume_info;
	private TextView tv_total_price;
	private TextView tv_original_total_price;
	
	private TextView tv_purchase_total_num;
	private TextView tv_shopping_over;
	/**
	 * Same list instance the adapter holds; it must be cleared and refilled rather than replaced,
	 * or the adapter would keep showing the old rows.
	 */
	private ArrayList<ProductAttr> contents = new ArrayList<ProductAttr>();
	private ShopPromotionCalc shopPromotionCalc;
	private ShopConsumeInfoAdapter consumeInfoAdapter;
	
	private LinearLayout ll_total_price;
	
	
	public ShopConsumeInfoDialog(Context context,View animateView,ShopPromotionCalc shopPromotionCalc) {
		super(context);
		setDialogTheme();
		this.context = context;
		this.animateView = animateView;
		this.shopPromotionCalc = shopPromotionCalc;
		initViews();
		// Slides from one own-height below its place up into position over 350 ms; `fillAfter`
		// keeps the final position after the animation ends.
		show_from_bottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		show_from_bottom.setDuration(350);
		show_from_bottom.setFillAfter(true);
		
		hide_to_bottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1);
		hide_to_bottom.setDuration(350);
		hide_to_bottom.setFillAfter(true);
		
		// Shrinks the background view to 90% about its centre while the sheet is open;
		// `windwo_zoom_out` restores it to full size on close.
		windwo_zoom_in = new ScaleAnimation(1, 0.9f, 1, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		windwo_zoom_in.setDuration(350);
		windwo_zoom_in.setFillAfter(true);
		windwo_zoom_out = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		windwo_zoom_out.setDuration(350);
		windwo_zoom_out.setFillAfter(true);
	}
	
	//设置无边框
	private void setDialogTheme(){
		// Must run before `setContentView` in `initViews`, because `requestWindowFeature` is only
		// accepted before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	public void setDimEnabled(boolean isDimEnabled){
		if(isDimEnabled){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}
	
	private void initViews(){
		dm = context.getResources().getDisplayMetrics();
		// 外部布局
		ll_top = new LinearLayout(context);
		ll_top.setGravity(Gravity.CENTER);
		// 对话框LinearLayout
		ll_control_height = new LinearLayout(context);
		ll_control_height.setOrientation(LinearLayout.VERTICAL);
		ll_control_height.setGravity(Gravity.BOTTOM);
		View inflate = View.inflate(context, R.layout.dialog_shop_consume_info, null);
		
		ll_control_height.addView(inflate);
		
		ll_top.addView(ll_control_height);
		setContentView(ll_top,new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Sheet size is width times `scale` by 75% of screen height, e.g. 1080x1920 gives
		// 1080x1440.
		ll_control_height.setLayoutParams(new LinearLayout.LayoutParams((int)(dm.widthPixels * scale), (int)(dm.heightPixels * 0.75)));
		
		// 设置对话框点击外部关闭
		setCanceledOnTouchOutside(true);
		// Clicks on the container go through the animated `dismiss` below, not straight to
		// `Dialog.dismiss`.
		ll_control_height.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		LinearLayout ll_shop_consume_info = ViewFindUtils.find(inflate, R.id.ll_shop_consume_info);
		ll_shop_consume_info.setLayoutParams(new LinearLayout.LayoutParams((int)(dm.widthPixels * scale), (int)(dm.heightPixels * 0.75)));

		//内部布局
		lv_shop_consume_info = ViewFindUtils.find(inflate, R.id.lv_shop_consume_info);
		tv_shopping_over = ViewFindUtils.find(inflate, R.id.tv_shopping_over);
		tv_purchase_total_num = ViewFindUtils.find(inflate, R.id.tv_purchase_total_num);
		tv_total_price = ViewFindUtils.find(inflate, R.id.tv_total_price);
		tv_original_total_price = ViewFindUtils.find(inflate, R.id.tv_original_total_price);
		ll_total_price = ViewFindUtils.find(inflate, R.id.ll_total_price);
		
	}

	/**
	 * Sets window gravity and offsets, starts both opening animations, then shows the window.
	 */
	private void showAtLocation(int gravity, int x, int y) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(gravity);
		// 设置坐标
		params.x = x;
		params.y = y;
		ll_top.startAnimation(show_from_bottom);
		if (animateView != null) {
			animateView.startAnimation(windwo_zoom_in);
		}
		super.show();
	}
	
	public void show(Shop shop){
		calcPriceAndShow(shop);
	}
	
	@Override
	public void dismiss(){
		// Only starts the closing animations; the window stays up until `onAnimationEnd` calls
		// `superDismiss`.
		ll_top.startAnimation(hide_to_bottom);
		if(animateView!=null){
			animateView.startAnimation(windwo_zoom_out);
		}
		hide_to_bottom.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnim = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				isAnim = false;
				superDismiss(); // 动画结束后，取消Dialog显示
			}
		});
	}
	
	@Override
	public void onBackPressed(){
		if(!isAnim){
			super.onBackPressed();
		}
	}
	
	/**
	 * Bypasses the animated override so the animation listener can really close the `Dialog`.
	 */
	public void superDismiss(){
		super.dismiss();
	}
	
	/**
	 * 计算价格并展示
	 * @param shop
	 */
	private void calcPriceAndShow(Shop shop){
		// Loads every cart row stored for this shop, matched by `shopId` as a string.
		Dao dao = Dao.create(context);
		double showSum = 0.00;
		double originalSum = 0.00;
		double totalPackCost = 0.00;
		int num = 0;
		ArrayList<ProductAttr> attrs = dao.query(ProductAttr.class, new String[]{"shopId"}, new String[]{shop.shopId+""});
		contents.clear();
		// With no rows nothing is computed and the dialog is not shown.
		if(attrs != null && attrs.size() > 0){
			for (ProductAttr productAttr : attrs) {
				if(productAttr.extIsCuxiao==1){
					// Only `promotionStock` units get the promotion price. E.g. `purchaseNum` 5,
					// `promotionStock` 3, `promotionPrice` 2, `price` 5 gives `deltaNum` 2 and 3*2
					// + 2*5 = 16.
					int deltaNum = productAttr.purchaseNum - productAttr.promotionStock;
					if(deltaNum<=0){
						showSum += productAttr.promotionPrice*productAttr.purchaseNum;
						originalSum += productAttr.promotionPrice*productAttr.purchaseNum;
					}else{
						showSum += (double) (productAttr.promotionStock*productAttr.promotionPrice) + deltaNum*productAttr.price;
						originalSum += (double) (productAttr.promotionStock*productAttr.promotionPrice) + deltaNum*productAttr.price;
					}
				}else{
					showSum += productAttr.price*productAttr.purchaseNum;
					originalSum += productAttr.price*productAttr.purchaseNum;
				}
				// Packing fee applies per unit whatever the price tier, and is added to both sums
				// after the loop.
				totalPackCost += productAttr.packCost*productAttr.purchaseNum;
				num += productAttr.purchaseNum;
			}
			showSum += totalPackCost;
			originalSum += totalPackCost;
			
			// Must follow the summing loop, because `setContents` overwrites `purchaseNum` on
			// split items.
			setContents(attrs);
			
			// With a promotion calculator, the matched gifts are appended as extra list rows and
			// the shown total comes from `getFinalPrice`. Without one, it is only rounded up.
			if (shopPromotionCalc != null) {
				// 购物满减最终取整
				contents.addAll(shopPromotionCalc.getMatchGift(showSum));
				showSum = shopPromotionCalc.getFinalPrice(showSum);
			} else {
				// 购物满减最终取整
				showSum = ShopPromotionCalc.getPriceRoundUp(showSum);
			}
			originalSum = ShopPromotionCalc.getPriceRoundUp(originalSum);
			
			tv_original_total_price.setText("￥"+originalSum);
			// Both sums are built the same way, so they can differ only after the promotion step;
			// the struck-through original price appears only then.
			tv_original_total_price.setVisibility(showSum==originalSum?View.GONE:View.VISIBLE);
			tv_original_total_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
			tv_total_price.setText("￥"+showSum);
			tv_purchase_total_num.setText(num+"");
			// Below the shop's minimum order amount, the button shows the amount still missing.
			if(showSum < shop.getDeliveryBeginMoney()){
				tv_shopping_over.setText("还差"+(shop.getDeliveryBeginMoney()-showSum)+"元起送");
				tv_shopping_over.setBackgroundResource(R.drawable.btn_red_radius);
			}else{
				tv_shopping_over.setBackgroundResource(R.drawable.btn_red_radius);
				tv_shopping_over.setText("选好了");
			}
			
			// The adapter is created once around `contents`. Later calls reuse it and scroll back
			// to the first row.
			if(consumeInfoAdapter == null){
				consumeInfoAdapter = new ShopConsumeInfoAdapter(context, contents);
				lv_shop_consume_info.setAdapter(consumeInfoAdapter);
			}else{
				consumeInfoAdapter.notifyDataSetChanged();
				lv_shop_consume_info.setSelection(0);
			}
			
			showAtLocation(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 0);
		}
		// This listener is set even when the shop has no rows and the dialog was not shown.
		ll_total_price.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * 复制多一个对象的数量为剩余的数量  价格为原价  展示于listView
	 * @param attrs
	 */
	private void setContents(ArrayList<ProductAttr> attrs){
		// A promoted item beyond its promotion stock becomes two rows. The original is cut to
		// `promotionStock` units, and a copy with `extIsCuxiao` 0 carries the rest at full price.
		// E.g. 5 bought with stock 3 gives rows of 3 and 2.
		for (ProductAttr productAttr : attrs) {
			if(productAttr.extIsCuxiao==1){
				int deltaNum = productAttr.purchaseNum - productAttr.promotionStock;
				if(deltaNum<=0){
					contents.add(productAttr);
				}else{
					productAttr.purchaseNum = productAttr.promotionStock;
					contents.add(productAttr);
					ProductAttr productAttr2 = new ProductAttr();
					productAttr2.productAttrId = productAttr.productAttrId;
					productAttr2.productId = productAttr.productId;
					productAttr2.price = productAttr.price;
					productAttr2.packCost = productAttr.packCost;
					productAttr2.imageUrl = productAttr.imageUrl;
					productAttr2.promotionPrice = productAttr.promotionPrice;
					productAttr2.extIsCuxiao = 0;
					productAttr2.spec = productAttr.spec;
					productAttr2.flavor = productAttr.flavor;
					productAttr2.purchaseNum = deltaNum;
					productAttr2.shopId = productAttr.shopId;
					productAttr2.productName = productAttr.productName;
					productAttr2.stock = productAttr.stock;
					productAttr2.promotionStock = productAttr.promotionStock;
					contents.add(productAttr2);
				}
			}else{
				contents.add(productAttr);
			}
		}
	}
	
	/**
	 * List adapter that renders one row per entry of the shared `contents` list.
	 */
	class ShopConsumeInfoAdapter extends BaseAdapter{
		private ArrayList<ProductAttr> list;
		private Context context;
		
		public ShopConsumeInfoAdapter(Context context,ArrayList<ProductAttr> list){
			this.context = context;
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
	
		@Override
		public Object getItem(int position) {
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is supplied.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.ad_shop_consume_info, null);
			}
			TextView tv_product_name = ViewFindUtils.hold(convertView, R.id.tv_product_name);
			TextView tv_purchase_num = ViewFindUtils.hold(convertView, R.id.tv_purchase_num);
			TextView tv_show_price = ViewFindUtils.hold(convertView, R.id.tv_show_price);
			TextView tv_origin_price = ViewFindUtils.hold(convertView, R.id.tv_origin_price);
			TextView tv_pack_cost = ViewFindUtils.hold(convertView, R.id.tv_pack_cost);
			TextView tv_product_attr = ViewFindUtils.hold(convertView, R.id.tv_product_attr);
			ProductAttr productAttr = list.get(position);
			tv_product_name.setText(productAttr.productName);
			// Joins `spec` and `flavor` with "/" and then trims the trailing slash, e.g.
			// "Large/Spicy/" becomes "Large/Spicy". When both are empty the attribute line is
			// hidden.
			StringBuffer sb = new StringBuffer();
			if(!TextUtils.isEmpty(productAttr.spec)){
				sb.append(productAttr.spec).append("/");
			}
			if(!TextUtils.isEmpty(productAttr.flavor)){
				sb.append(productAttr.flavor).append("/");
			}
			String productDesc = sb.toString();
			if(!TextUtils.isEmpty(sb)){
				productDesc = productDesc.substring(0, sb.lastIndexOf("/"));
				tv_product_attr.setVisibility(View.VISIBLE);
			}else{
				tv_product_attr.setVisibility(View.GONE);
			}
			tv_product_attr.setText(productDesc);
			tv_purchase_num.setText("x"+productAttr.purchaseNum);
			// Promoted rows show the promotion price and others the regular price, before
			// `CommonLogicUtils.setPrice` processes both price views. The original-price view is
			// then hidden regardless.
			tv_show_price.setText("￥"+(productAttr.extIsCuxiao==1?productAttr.promotionPrice:productAttr.price));
			CommonLogicUtils.setPrice(productAttr, tv_show_price, tv_origin_price);
			tv_origin_price.setVisibility(View.GONE);
			tv_pack_cost.setText(productAttr.packCost+"元打包费");
			// The packing-fee line appears only when the item has a nonzero fee.
			tv_pack_cost.setVisibility(productAttr.packCost==0?View.GONE:View.VISIBLE);
			return convertView;
		}
	}
}
