/*
 * Checks two CommonLogicUtils helpers. setPrice fills a shown-price label and an original-price
 * label from a product. replacePrice writes a shop's special-price promotions into the product's
 * attrs. Products are built from lenient single-quoted JSON through Gson, so fields missing from
 * the JSON keep their Java defaults.
 */
package com.pelbevik.consumer.logic;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonLogicUtilsTest {

	/**
	 * JUnit makes a new instance for each test method, so each test starts with fresh labels;
	 * setPrice is called repeatedly on the same pair and each call must overwrite both.
	 */
	private final TextView show = new TextView(RuntimeEnvironment.getApplication());
	private final TextView origin = new TextView(RuntimeEnvironment.getApplication());

	@Test
	public void severalAttrsShowTheRangeAndOneAttrItsPromotion() {
		// With two attrs the expected shown text is priceRange behind a ￥ sign, and the
		// original-price label is hidden.
		CommonLogicUtils.setPrice(product("{priceRange:'12.0-22.0',attrList:[{price:12},{price:22}]}"), show, origin);
		// Text and visibility are joined into one string so a single assertion checks both;
		// View.GONE and View.VISIBLE appear as their int values.
		assertEquals("￥12.0-22.0 " + View.GONE, show.getText() + " " + origin.getVisibility());
		// A single attr flagged with extIsCuxiao 1 is expected to show its promotionPrice 12 as
		// "￥12.0" and its price 18 as "￥18.0" in the visible original label.
		Product one = product("{attrList:[{price:18,extIsCuxiao:1,promotionPrice:12}]}");
		CommonLogicUtils.setPrice(one, show, origin);
		assertEquals("￥12.0 ￥18.0 " + View.VISIBLE, show.getText() + " " + origin.getText() + " " + origin.getVisibility());
		// The flag is cleared on the same object, so the next call must show price 18 again and
		// hide the original label.
		one.attrList.get(0).extIsCuxiao = 0;
		CommonLogicUtils.setPrice(one, show, origin);
		assertEquals("￥18.0 " + View.GONE, show.getText() + " " + origin.getVisibility());
	}

	@Test
	public void onlySpecialPricePromotionsReplaceThePriceAndStock() {
		// Attr 1 has two type-1 promotions (12 with stock 20, then 11 with stock 3). Attr 2 has
		// only a type-2 promotion.
		Product p = product("{shop:{activityList:{activityProductPromotionList:[{productAttrPromotions:["
				+ "{productAttrId:1,type:1,typeValue:12,stock:20},{productAttrId:2,type:2,typeValue:80,stock:5},"
				+ "{productAttrId:1,type:1,typeValue:11,stock:3}]}]}},"
				+ "attrList:[{productAttrId:1,price:18,stock:200},{productAttrId:2,price:68,stock:9}]}");
		CommonLogicUtils.replacePrice(p);
		ProductAttr special = p.attrList.get(0), discount = p.attrList.get(1);
		// Attr 1 gets 11 and 3, the later of its two entries, so the last matching type-1
		// promotion wins.
		assertEquals("1 11.0 3", special.extIsCuxiao + " " + special.promotionPrice + " " + special.promotionStock);
		// A type-2 promotion leaves the attr unflagged with promotionPrice 0.0, and its
		// promotionStock equals its own stock of 9.
		assertEquals("0 0.0 9", discount.extIsCuxiao + " " + discount.promotionPrice + " " + discount.promotionStock);
	}

	private static Product product(String json) {
		return new Gson().fromJson(json, Product.class);
	}
}
