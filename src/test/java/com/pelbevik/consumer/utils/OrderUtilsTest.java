/*
 * Checks OrderUtils helpers used before checkout. Two of them scan TerminalOrder lists and return
 * a map holding a "msg" text for the first problem found, or an empty map when there is none: one
 * checks the minimum order amount, the other whether a booking time is needed. createOrder builds
 * orders from cart rows. Orders come from PriceUtilsTest.order.
 */
package com.pelbevik.consumer.utils;

import static com.pelbevik.consumer.utils.PriceUtilsTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.TerminalOrder;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderUtilsTest {

	/**
	 * Parses each JSON string into a TerminalOrder, keeping the order given.
	 */
	private static ArrayList<TerminalOrder> orders(String... json) {
		ArrayList<TerminalOrder> orders = new ArrayList<TerminalOrder>();
		for (String j : json) {
			orders.add(order(j));
		}
		return orders;
	}

	/** 起送价: 跳过未选的店, 报第一个不够的店差多少 */
	@Test
	public void firstSelectedShopBelowItsMinimumIsReported() {
		// 甲 sells 15.5 x 1 against a minimum of 20, so it is 4.5 short. The %d sets its isSelected
		// flag.
		String a = "{'shop':{'shopName':'甲','isSelected':%d},'deliveryMethod':{'beginMoney':20},'products':[{'productAttrId':'1','price':15.5,'num':1}]}";
		// 乙 has no isSelected field yet counts as selected; 4 x 2 = 8 against 10 is 2.0 short.
		String b = "{'shop':{'shopName':'乙'},'deliveryMethod':{'beginMoney':10},'products':[{'productAttrId':'2','price':4,'num':2}]}";
		// Both are short; only the first selected shop is reported.
		assertEquals("甲还差4.5元起送", OrderUtils.getShopsNotoBeginMoney(orders(String.format(a, 1), b)).get("msg"));
		assertEquals("乙还差2.0元起送", OrderUtils.getShopsNotoBeginMoney(orders(String.format(a, 0), b)).get("msg"));
		// With 3 pieces, 4 x 3 = 12 reaches 10, so the map is empty.
		assertTrue(OrderUtils.getShopsNotoBeginMoney(orders(b.replace("'num':2", "'num':3"))).isEmpty());
	}

	/** 营业时间: 店家配送先于打烊判断; 已设预约时间或未选的店不提示 */
	@Test
	public void shopsNeedingABookingTime() {
		// Placeholders in order: shop name, isInBusiness, isSelected, deliveryMethodType, and the
		// body of orderReferInfo.
		String json = "{'shop':{'shopName':'%s','isInBusiness':%d,'isSelected':%d},'deliveryMethod':{'deliveryMethodType':%d},'orderReferInfo':{%s}}";
		// Any translateTime other than the set-time prompt counts as a chosen booking time.
		String time = "'translateTime':'预订今天 12:00-12:30'";
		assertEquals("甲店铺自配送，需要选择预约时间",
				OrderUtils.getShopsNoinBusiness(orders(String.format(json, "甲", 0, 1, 2, ""))).get("msg"));
		assertEquals("乙已打烊，需要选择预约时间",
				OrderUtils.getShopsNoinBusiness(orders(String.format(json, "甲", 0, 0, 2, ""), String.format(json, "乙", 0, 1, 1, "'translateTime':'点击设置预约时间'"))).get("msg"));
		// 甲 has a time and 乙 is open, so nothing is reported.
		assertTrue(OrderUtils.getShopsNoinBusiness(orders(String.format(json, "甲", 0, 1, 2, time), String.format(json, "乙", 1, 1, 1, ""))).isEmpty());
	}

	/** 购物车生成订单: 没有店为 null, 没有商品的店不要; 特价商品按特价, 原价另记 */
	@Test
	public void cartOrdersFromTheLocalTables() {
		Gson gson = new Gson();
		ArrayList<Shop> shops = gson.fromJson("[{'shopId':1,'shopName':'甲'},{'shopId':2,'shopName':'乙'}]", new TypeToken<ArrayList<Shop>>() {}.getType());
		ArrayList<Product> products = gson.fromJson("[{'productId':11,'shopId':'1','productName':'面'}]", new TypeToken<ArrayList<Product>>() {}.getType());
		// Attr 111 is on special: price 18, promotionPrice 12, 2 pieces. Attr 112 costs 20 with 1
		// piece. Products and attrs carry shopId as the string '1'.
		ArrayList<ProductAttr> attrs = gson.fromJson("[{'productId':11,'productAttrId':111,'shopId':'1','price':18,'promotionPrice':12,'extIsCuxiao':1,'purchaseNum':2},"
				+ "{'productId':11,'productAttrId':112,'shopId':'1','price':20,'purchaseNum':1}]", new TypeToken<ArrayList<ProductAttr>>() {}.getType());
		// An empty shop list gives null, not an empty list.
		assertNull(OrderUtils.createOrder(new ArrayList<Shop>(), products, attrs));
		ArrayList<TerminalOrder> orders = OrderUtils.createOrder(shops, products, attrs);
		// 乙 has no products, so no order is made for it.
		assertEquals(1, orders.size());
		assertEquals("甲", orders.get(0).getShop().getShopName());
		// The special line uses promotionPrice 12 as its price and keeps 18 as originPrice.
		assertEquals(12f, orders.get(0).getProducts().get(0).getPrice(), 0);
		assertEquals(18f, orders.get(0).getProducts().get(0).getOriginPrice(), 0);
		assertEquals(20f, orders.get(0).getProducts().get(1).getPrice(), 0);
		// 12 x 2 + 20 x 1 = 44, so the total uses the special price.
		assertEquals(44f, orders.get(0).getTotalProdPrice(), 0);
	}
}
