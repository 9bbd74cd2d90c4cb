/*
 * Shows a shopping cart as an expandable list: each group is one shop's TerminalOrder, and its
 * children are that order's products followed by its gifts. Taps change the shared TerminalOrder
 * objects and mirror the change into the Dao's Shop and ProductAttr rows. They then send a
 * what-100 message to the handler from setHandler and redraw. checkSelected folds per-product
 * selection into each shop's 0/1/2 state shown on the group row. setOrders and setHandler must
 * come before the list is tapped; with isInside 0 the selection boxes are hidden and plus, minus
 * and name taps do nothing.
 */
package com.pelbevik.consumer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.ProductDetailActivity;
import com.pelbevik.consumer.activity.ShopProductListActivity;
import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalProduct;
import com.pelbevik.consumer.jsonbean.Gift;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.PriceUtils;
import com.pelbevik.consumer.view.ZlineExpandableListView;
import com.pelbevik.consumer.view.ZlineStateImage;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingCarAdapter extends BaseExpandableListAdapter{
	
	/**
	 * 0 shows the cart read-only: selection boxes hidden, and the plus, minus, shop-name and
	 * product-name taps ignored; any other value enables them.
	 */
	private int isInside;
	private Context context;
	/**
	 * Groups in display order; the adapter edits this list and its products in place, so the
	 * caller's list sees every removal.
	 */
	private ArrayList<TerminalOrder> orders;
	/**
	 * Receives a what-100 message after each change and must be set before any tap.
	 */
	private Handler handler;
	private ZlineExpandableListView zlvOrders;
	/**
	 * Holds one Shop row per shop and one ProductAttr row per cart item, matched by shopId and
	 * productAttrId.
	 */
	private Dao db;
	
	public ShoppingCarAdapter(int isInside,Context context) {
		this.isInside = isInside;
		this.context = context;
		db = Dao.create(context);
	}
	
	public void setOrders(ArrayList<TerminalOrder> orders) {
		this.orders = orders;
	}
	
	public void setHandler(Handler handler) {
	    this.handler = handler;
	}
	
	public void setListView(ZlineExpandableListView zlvOrders) {
	    this.zlvOrders = zlvOrders;
	}
	
	@Override
	public int getGroupCount() {
		
		// A null list, as before setOrders is called, is treated as an empty cart.
		return orders != null ? orders.size():0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children are products then gifts, and gifts are counted only when the products list is
		// non-null; 3 products and 2 gifts give 5 children, with child 3 being the first gift.
		int prodsSize = 0;
		int giftSize = 0;
		if(orders.get(groupPosition).getProducts() != null){// 商品列表
		    prodsSize = orders.get(groupPosition).getProducts().size();
            if(Assert.listAssert(orders.get(groupPosition).getGiftList())){
                giftSize = orders.get(groupPosition).getGiftList().size();
            }
			
		}
		return prodsSize+giftSize;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return orders.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return orders.get(groupPosition).getProducts().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		Log.d("ShoppingCarAdapter", "GroupId--------> groupPosition " + groupPosition);
		// Ids are plain positions and hasStableIds is false, so the list does not rely on them to
		// match rows across changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		Log.d("ShoppingCarAdapter", "ChildId--------> groupPosition " + groupPosition + " childPosition " + childPosition);
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if(convertView == null) {
			// Group rows keep their holder as the tag, and every bind resets all state and
			// listeners because a recycled view may have shown another shop.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_shopcar_group, null);
			holder = new GroupHolder();
			holder.ivFree = (ImageView) convertView.findViewById(R.id.freepost_iv);
			holder.rlFreePost = (RelativeLayout) convertView.findViewById(R.id.rl_freepost);
			holder.tvFreeIntro = (TextView) convertView.findViewById(R.id.freepost_tv);
			holder.tvShopName = (TextView) convertView.findViewById(R.id.tv_shopname);
			holder.zsiSelected = (ZlineStateImage) convertView.findViewById(R.id.iv_status);
			holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
			convertView.setClickable(true);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
        
		final Shop shop = orders.get(groupPosition).getShop();
        String shopName = shop.getShopName();
        final int isSelected = shop.getIsSelected();
        holder.tvShopName.setText(shopName);
        // Shop state 0 (none selected) and 2 (some selected) both show an empty box; any other
        // value, including 1 (all selected), shows it checked.
        if(isSelected == 0 || isSelected == 2){// 店铺未选中
            holder.zsiSelected.setUnSelected();
        } else {
            holder.zsiSelected.setSelected();
        }
        //控制选择按钮的显示与隐藏
        if(isInside == 0){
        	holder.zsiSelected.setVisibility(View.GONE);
        }else{
        	holder.zsiSelected.setVisibility(View.VISIBLE);
        }
        
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The group leaves the list first, then the Shop row and every ProductAttr row
                // with its shopId are deleted; shop was captured at bind time, so the right shop
                // is deleted even after positions shift.
                orders.remove(groupPosition);
                deleteDBObject(shop);
                Message msg = new Message();
                msg.what = 100;
                handler.sendMessage(msg);
                notifyDataSetChanged();
            }
        });
        
        final GroupHolder groupHolder = holder;
        holder.zsiSelected.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // getClicked reports the box's current state: a checked box is cleared and all of
                // this shop's products set to 0, otherwise all are set to 1, and setShopSelected
                // then recomputes every shop's state.
                if(groupHolder.zsiSelected.getClicked()){
                   groupHolder.zsiSelected.setUnSelected();
                   setShopSelected(shop.getShopId(), 0);
                } else {
                    groupHolder.zsiSelected.setSelected();
                    setShopSelected(shop.getShopId(), 1);
                }
                Message msg = new Message();
                msg.what = 100;
                handler.sendMessage(msg);
                notifyDataSetChanged();
            }
        });
        
        holder.tvShopName.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(isInside != 0){
    				// The shop's product list is opened for result with request code 100, and the
    				// cast requires the adapter's context to be an Activity.
    				Intent intent = new Intent(context,ShopProductListActivity.class);
    	    		Bundle bundle = new Bundle();
    	    		bundle.putSerializable("shop", orders.get(groupPosition).getShop());
    	    		intent.putExtras(bundle);
    	    		((Activity) context).startActivityForResult(intent,100);
    			}
            }
        });
        
        // 先判断是否满额或者满赠
        if(PriceUtils.getShopActureFee(orders.get(groupPosition)).get("couponFee") > 0 
                || Assert.listAssert(orders.get(groupPosition).getGiftList())){
            // The banner shows when PriceUtils reports a coupon amount above 0 for this order or
            // when the order has gifts; its intro text is INVISIBLE, so it still takes up its
            // space.
            holder.rlFreePost.setVisibility(View.VISIBLE);
            holder.tvFreeIntro.setVisibility(View.INVISIBLE);
        } else {
            holder.rlFreePost.setVisibility(View.GONE);
        }
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if(convertView == null) {
			// Child rows serve both products and gifts, so a recycled view may carry a gift row's
			// hidden buttons and background.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_shopcar_child, null);
			holder = new ChildHolder();
			holder.zsiSelected = (ZlineStateImage) convertView.findViewById(R.id.iv_status);
			holder.tvProdName = (TextView) convertView.findViewById(R.id.tv_productname);
			holder.tvProdPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.ivSub = (ImageView) convertView.findViewById(R.id.iv_sub);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
			holder.tvTotalNum = (TextView) convertView.findViewById(R.id.tv_order_num);
			holder.tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_totalprice);
			holder.rlBottomIntro = (RelativeLayout) convertView.findViewById(R.id.rl_bottom_intro);
			holder.tvDetailIntro = (TextView) convertView.findViewById(R.id.tv_detail_info);
			holder.rlProds = (RelativeLayout) convertView.findViewById(R.id.rl_products);
			holder.tvDeletePrice = (TextView) convertView.findViewById(R.id.tv_deleteprice);
			holder.tvDeletePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			convertView.setTag(holder);
			convertView.setClickable(true);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		// The order summary is drawn under whichever child is last, which is the last gift when
		// the order has gifts.
		if(isLastChild) {
			holder.rlBottomIntro.setVisibility(View.VISIBLE);
			// 以订单为单位，统计各个商品的数量
			int totalNum = 0;
			float totalProdPrice = 0;
			float totalProdPackFee = 0;
			String totalDetailIntro = "";
			// Only products with isSelected 1 count, each weighted by its num; selected items with
			// num 2 and 3 show "5份".
			for(TerminalProduct temp : orders.get(groupPosition).getProducts()) {
			    if(temp.getIsSelected() == 1) { // 选中状态才做统计
			        totalNum += temp.getNum();
			        totalProdPackFee += temp.getPackCost() * temp.getNum();
			        totalProdPrice += temp.getPrice() * temp.getNum();
			    }
			}
			// The shown total is shopActureFee from PriceUtils's map, and when couponFee is above
			// 0 the shopFee amount is also shown, struck through.
			HashMap<String, Float> shopMap = PriceUtils.getShopActureFee(orders.get(groupPosition));
			float shopOriginFee = shopMap.get("shopFee");
			float shopActureFee = shopMap.get("shopActureFee");
			float couponFee = shopMap.get("couponFee");
			holder.tvTotalNum.setText(totalNum + "份");
			holder.tvTotalPrice.setText(PriceUtils.priceSubByPoint("￥" + shopActureFee));
			if(couponFee > 0) {
                holder.tvDeletePrice.setVisibility(View.VISIBLE);
                holder.tvDeletePrice.setText(PriceUtils.priceSubByPoint("￥" + shopOriginFee));
			} else {	
			    holder.tvDeletePrice.setVisibility(View.GONE);
			}
			if(totalProdPackFee > 0) {
			    // A pack fee on any selected product adds the "(含打包费)" note; otherwise the note is
			    // set to empty, clearing text left from a recycled row.
			    totalDetailIntro = "(含打包费)";
			}
			holder.tvDetailIntro.setText(totalDetailIntro);
		} else {
			holder.rlBottomIntro.setVisibility(View.GONE);
		}
		
		// Positions below the product count are products; the rest index the gift list after
		// subtracting that count.
		if(childPosition < orders.get(groupPosition).getProducts().size()) {
			
		    final TerminalProduct product = orders.get(groupPosition).getProducts().get(childPosition);
			// A gift row hides these buttons and may darken the background, so a product row
			// restores them every time.
			holder.ivAdd.setVisibility(View.VISIBLE);
			holder.ivSub.setVisibility(View.VISIBLE);
			holder.rlProds.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.zsiSelected.setVisibility(View.VISIBLE);
			// 设置名字
			String prodName = product.getProductName();
			// Style and flavour, when Assert.stringAssert accepts them, are appended in brackets,
			// so "Tea" with style "L" and flavour "Cold" reads "Tea(L)(Cold)".
			if(Assert.stringAssert(product.getStyle(), "")){
				prodName += "(" + product.getStyle() + ")";
			}
			if(Assert.stringAssert(product.getFlaver(), "")){
				prodName += "(" + product.getFlaver() + ")";
			}
			holder.tvProdName.setText(prodName);
			// 设置价格
			float prodPrice = product.getPrice();
			holder.tvProdPrice.setText("￥"+prodPrice);
			// 设置数量
			int prodNum = product.getNum();
			holder.tvNum.setText(prodNum+"");
			// 设置选中状态
			if(product.getIsSelected() == 0){
				holder.zsiSelected.setUnSelected();
			} else {
				holder.zsiSelected.setSelected();
			}
			//控制选择按钮的显示与隐藏
	        if(isInside == 0){
	        	holder.zsiSelected.setVisibility(View.GONE);
	        }else{
	        	holder.zsiSelected.setVisibility(View.VISIBLE);
	        }
	        
	        final ChildHolder childHolder = holder;
	        // 设置加号点击事件
			holder.ivAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isInside != 0){
					    // The new count comes from the shown text, then goes into the product and
					    // its ProductAttr row before the page is redrawn.
					    int num = Integer.parseInt(childHolder.tvNum.getText().toString());
					    num++;
					    childHolder.tvNum.setText(num+"");
					    // 更新product
					    product.setNum(num);
					    // 更新数据库
					    updateDBNum(product);
					    // 通知更新整个页面的价格
					    Message msg = new Message();
					    msg.what = 100;
					    handler.sendMessage(msg);
					    notifyDataSetChanged();
					}
				}
			});
	        // 设置减号点击事件
			holder.ivSub.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isInside != 0){
					    int num = Integer.parseInt(childHolder.tvNum.getText().toString());
					    num--;
					    // At zero, the ProductAttr row and the in-memory product are removed. The
					    // whole group and its shop row are dropped once it has no products left.
					    if(num <= 0){
					        childHolder.tvNum.setText("0");
					        // 删除掉数据库中的记录
					        deleteDBObject(product);
					        // 当前订单中删除掉这条product
					        orders.get(groupPosition).getProducts().remove(childPosition);
					        // 如果此时订单的商品数量已经为0了，则整个的不需要存在了
					        if(orders.get(groupPosition).getProducts().size() == 0){
					            // Deleting the shop row also deletes any ProductAttr rows still
					            // filed under its shopId.
					            deleteDBObject(orders.get(groupPosition).getShop());
					            orders.remove(groupPosition);
					        }
					    }else{
					        childHolder.tvNum.setText(""+num);
					        // 更新product
					        product.setNum(num);
					        // 更新数据库
					        updateDBNum(product);
					    }
					    // 通知更新整个页面的价格
					    Message msg = new Message();
					    msg.what = 100;
					    handler.sendMessage(msg);
					    notifyDataSetChanged();
					}
				}
			});
	        // 设置选择按钮点击事件
			holder.zsiSelected.setOnClickListener(new View.OnClickListener() {
	            
                @Override
                public void onClick(View v) {
                    // The toggle changes only this product's flag; checkSelected then derives each
                    // shop's 0/1/2 state from its products.
                    if(childHolder.zsiSelected.getClicked()){ // 当前是选中的
                        // 设置当前状态
                        childHolder.zsiSelected.setUnSelected();
                        // 更新当前商品的选中状态
                        product.setIsSelected(0);
                        // 检查当前父元素的选中状态
                        checkSelected();
                    } else {
                        childHolder.zsiSelected.setSelected();
                        product.setIsSelected(1);
                        checkSelected();
                    }
                    // 通知更新整个页面的价格
                    Message msg = new Message();
                    msg.what = 100;
                    handler.sendMessage(msg);
                    notifyDataSetChanged();
                }
            });
			//设置商品名称的点击事件
			holder.tvProdName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isInside != 0){
						Intent intent = new Intent(context, ProductDetailActivity.class);
		                Bundle bundle = new Bundle();
		                Product prodt = new Product();
		                // The detail page gets a new Product holding only the parsed product id
		                // and is opened for result with request code 100.
		                prodt.setProductId(Long.parseLong(product.getProductId()));
		                bundle.putSerializable("product", prodt);
		                intent.putExtras(bundle);
		                ((Activity)context).startActivityForResult(intent,100);
					}
				}
			});
		} else {
            // Gift index example: with 3 products, child 4 shows gift 1.
            Gift gift = orders.get(groupPosition).getGiftList().get(childPosition - orders.get(groupPosition).getProducts().size());
            String giftName = "【赠品】" + gift.name;
            // Every gift is shown with a count of 1 and no price.
            int giftNum = 1;
            holder.tvProdName.setText(giftName);
            holder.tvNum.setText("X" + giftNum);
            holder.tvProdPrice.setText("");
            holder.zsiSelected.setVisibility(View.GONE);
            holder.ivAdd.setVisibility(View.GONE);
            holder.ivSub.setVisibility(View.GONE);
            // 赠品未达标时的样式
            if(gift.isMatched){
                holder.rlProds.setBackgroundColor(context.getResources().getColor(R.color.white));
            }else{
                holder.rlProds.setBackgroundColor(Color.parseColor("#b0000000"));
            }
		    
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Cached group row views, kept as each inflated group row's tag.
	 */
	static class GroupHolder {
		ImageView ivFree;
		RelativeLayout rlFreePost;
		TextView tvFreeIntro;
		TextView tvShopName;
		ZlineStateImage zsiSelected;
		ImageView ivDelete;
	}
	
	/**
	 * Views for both product and gift rows; the summary views are shown only on the last child.
	 */
	static class ChildHolder {
		ZlineStateImage zsiSelected;
		TextView tvProdName;
		TextView tvProdPrice;
		ImageView ivSub;
		TextView tvNum;
		ImageView ivAdd;
		TextView tvTotalNum;
		TextView tvTotalPrice;
		RelativeLayout rlBottomIntro;
		TextView tvDetailIntro;
		RelativeLayout rlProds;
		TextView tvDeletePrice;
	}
	
	/**
	 * 数据库更新
	 * @param product 当前更新的商品
	 */
	private void updateDBNum(TerminalProduct product) {
	    // The stored row is updated in place, so its promotion fields and list price are kept.
	    // Both the attr id and the product id must parse as long.
	    ProductAttr attr = db.queryOne(ProductAttr.class, new String[]{"productAttrId"}, new String[]{product.getProductAttrId()});
	    attr.setProductName(product.getProductName());
	    attr.setSpec(product.getStyle());
	    attr.setFlavor(product.getFlaver());
	    attr.setImageUrl(product.getImageUrl());
	    attr.setProductAttrId(Long.parseLong(product.getProductAttrId()));
	    attr.setProductId(Long.parseLong(product.getProductId()));
	    attr.setPackCost(product.getPackCost());
	    attr.setPurchaseNum(product.getNum());
	    attr.setIsSelected(product.getIsSelected());
	    attr.setShopId(product.getShopId() + "");
	    // The update matches on productAttrId, so only this cart item's row is rewritten, with
	    // shopId stored as a string.
	    db.update(attr, new String[]{"productAttrId"}, new String[]{product.getProductAttrId()});
	}
	
	/**
	 * 删除掉一条数据
	 * @param obj 店铺或商品
	 */
	private void deleteDBObject(Object obj) {
	    // A Shop deletes its Shop row and all ProductAttr rows with its shopId; a TerminalProduct
	    // deletes only the row with its productAttrId, and any other object is ignored.
	    if(obj instanceof Shop) {
	        db.delete(Shop.class, new String[]{"shopId"}, new String[]{((Shop)obj).getShopId()+""});
	        db.delete(ProductAttr.class, new String[]{"shopId"}, new String[]{((Shop)obj).getShopId()+""});
	    } else if(obj instanceof TerminalProduct) {
	        db.delete(ProductAttr.class, new String[]{"productAttrId"}, new String[]{((TerminalProduct)obj).getProductAttrId()});
	    }
	}
	
	// selected 0 未选中，1 全选中，2 部分选中
    private void setShopSelected(int shopId, int isSelected) {
        // Every order whose shop has this shopId is changed; checkSelected then recomputes all
        // shop states, which also redraws the list.
        for(TerminalOrder order : orders) {
            if(order.getShop().getShopId() == shopId) {
                Log.d("OrderUtils", "shopName " + order.getShop().getShopName() + " isSelected " + isSelected);
                for(TerminalProduct product : order.getProducts()) {
                    product.setIsSelected(isSelected);
                }
            }
        }
        checkSelected();
    }
    
    private void checkSelected() {
        for(TerminalOrder order : orders) {
            // -1 means no product seen yet; it stays -1 for an order with no products.
            int isSelected = -1;
            // Folds the flags: all 1 gives 1, all not 1 gives 0, any mix gives 2; for 1, 0, 1 the
            // state goes 1, then 2, and stays 2.
            for(TerminalProduct product : order.getProducts()) {
                if(product.getIsSelected() == 1) {
                    if(isSelected == -1 || isSelected == 1) {
                        isSelected = 1;
                    } else {
                        isSelected = 2;
                    }
                } else {
                    if(isSelected == -1 || isSelected == 0) {
                        isSelected = 0;
                    } else {
                        isSelected = 2;
                    }
                }
            }
            order.getShop().setIsSelected(isSelected);
        }
        // Redraws so the group boxes show the new shop states.
        notifyDataSetChanged();
    }

}
