/*
 * Shows product prices in two TextViews and applies shop promotions to product attributes.
 * replacePrice collects the shop's per-attribute promotions into a map and then writes
 * extIsCuxiao, promotionPrice and promotionStock onto the matching attributes. setPrice reads
 * those fields, so replacePrice has to run first for promotion prices to appear. The Product
 * overload shows priceRange unless the product has exactly one attribute, and in that case it
 * hands that attribute to the ProductAttr overload.
 */
package com.pelbevik.consumer.logic;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.jsonbean.ActivityProductAttrPromotion;
import com.pelbevik.consumer.jsonbean.ActivityProductPromotion;

import java.util.ArrayList;
import java.util.HashMap;

public class CommonLogicUtils {

	/**
	 * 设置价格
	 * 
	 * @param product
	 * @param tv_show_price
	 * @param tv_origin_price
	 */
	public static void setPrice(Product product, TextView tv_show_price, TextView tv_origin_price) {

		// attrList must be non-null. With 0 or 2 or more attributes the range branch runs; for
		// example, 3 attributes give "¥" plus priceRange and a hidden original price.
		ArrayList<ProductAttr> prodAttrList = product.attrList;

		// 多个属性，则无法指定价格，显示价格区间
		if (prodAttrList.size() != 1) {

			// 售价（显示价格区间）
			tv_show_price.setText("\uffe5" + product.priceRange);

			// 不显示原价
			tv_origin_price.setVisibility(View.GONE);
		} else {
			ProductAttr prodAttr = prodAttrList.get(0);
			// With exactly one attribute that attribute fixes the price, so its promotion state
			// decides what is shown.
			setPrice(prodAttr, tv_show_price, tv_origin_price);
		}

	}

	/**
	 * 设置价格
	 * 
	 * @param prodAttr
	 * @param tv_show_price
	 * @param tv_origin_price
	 */
	public static void setPrice(ProductAttr prodAttr, TextView tv_show_price, TextView tv_origin_price) {

		// The strike-through is set on every call before the branch, so the original price is
		// crossed out whenever it is visible. setFlags replaces the paint's whole flag set rather
		// than adding to it.
		tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// 在促销
		if (prodAttr.extIsCuxiao == 1) {

			// 售价（显示指定属性的促销价）
			tv_show_price.setText("\uffe5" + prodAttr.promotionPrice);

			// 原价
			tv_origin_price.setText("\uffe5" + prodAttr.price);
			// Visibility is set explicitly in both branches because the same views can be filled
			// again for another attribute.
			tv_origin_price.setVisibility(View.VISIBLE);
		}
		// 非促销
		else {
			tv_show_price.setText("\uffe5" + prodAttr.price);
			// The view is hidden here as well, so that a view shown earlier for a promoted
			// attribute does not keep its old original price.
			tv_origin_price.setVisibility(View.GONE);
		}

	}

	/**
	 * 替换商品价格
	 * 
	 * 替换attrList中的简单商品
	 * 
	 */
	public static void replacePrice(Product product) {

		// product.shop must be non-null, because its activityList is read next.
		Shop shop = product.shop;

		// 活动促销信息的属性集合
		HashMap<String, ActivityProductAttrPromotion> promotionMap = new HashMap<String, ActivityProductAttrPromotion>();

		// 遍历促销信息，找到匹配的产品（暂时只匹配了属性促销）
		if (shop.activityList != null) {
			if (shop.activityList.activityProductPromotionList != null) {
				for (ActivityProductPromotion promotion : shop.activityList.activityProductPromotionList) {
					// productAttrPromotions is iterated without a null check, so each promotion
					// must carry a list.
					for (ActivityProductAttrPromotion attrPromotion : promotion.productAttrPromotions) {
						// The map is keyed by productAttrId as a string. If two promotions name
						// the same attribute id, the later entry replaces the earlier one.
						promotionMap.put(attrPromotion.productAttrId + "", attrPromotion);
					}
				}
			}
		}

		// ===============================
		// 替换attrList中简单商品的价格
		// ===============================
		for (ProductAttr productAttr : product.attrList) {

			// 默认取原库存
			productAttr.promotionStock = productAttr.stock;

			// The lookup key is built the same way as the keys stored above, with the id plus "".
			ActivityProductAttrPromotion attrPromotion = promotionMap.get(productAttr.productAttrId + "");

			// 找到匹配的属性值
			if (attrPromotion != null && attrPromotion.type == 1) {
				// Only type 1 is applied. Other types, or no match, leave extIsCuxiao as it was,
				// so this method never clears it. For example, attribute 42 with type 1, typeValue
				// 9.9 and stock 5 gets extIsCuxiao 1, promotionPrice 9.9 and promotionStock 5.
				productAttr.extIsCuxiao = 1;
				productAttr.promotionPrice = attrPromotion.typeValue;

				// 独立库存
				productAttr.promotionStock = attrPromotion.stock;

			}

		}

	}

}
