/*
 * Checks that ZlineSqlite stores cart lines and reads them back as orders that carry their shop,
 * product, price and delivery data, and that a searched place is recorded once. The helper order
 * builds one cart line for shop 7, product 70, spec 701 with a given portion count, for use here
 * and in other tests.
 */
package com.pelbevik.consumer.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.TerminalDeliveryMethod;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalProduct;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZlineSqliteTest {

	@Test
	public void cartOrderIsReadBackAcrossItsTables() {
		Context context = RuntimeEnvironment.getApplication();
		ZlineSqlite db = new ZlineSqlite(context);
		// 库是单例, 同一JVM中的测试共用: 先清空
		db.clearAllTable();
		db.clearSearchPoi();
		// Both inserts have the same shop, product and spec, with 2 and then 1 portions, and are
		// expected to come back as one order.
		db.insertOrder(order(2));
		db.insertOrder(order(1));

		ArrayList<TerminalOrder> orders = db.getAllOrders(1);
		assertEquals(1, orders.size());
		TerminalOrder order = orders.get(0);
		assertEquals("老街面馆", order.getShop().getShopName());
		// The two lines merge into one product with 2 + 1 = 3 portions.
		assertEquals(3, order.getProducts().get(0).getNum());
		// The total is 12.5 per portion times 3 portions, which is 37.5.
		assertEquals(37.5f, order.getTotalProdPrice(), 0.001f);
		// order() never sets the refer info, so this text is filled in when the order is read
		// back.
		assertEquals("即时送餐", order.getOrderReferInfo().getTranslateTime());
		// The fee of 5 comes from the delivery method built in order().
		assertEquals(5f, order.getDeliveryMethod().getDeliveryFee(), 0);

		// 搜索过的地点只记一次
		db.insertSearchPoi("新街口");
		db.insertSearchPoi("新街口");
		assertEquals(1, db.getSearchPois().size());
	}

	/** 购物车里的一行: 老街面馆(店铺7)的牛肉面(规格701), number 份 */
	public static TerminalOrder order(int number) {
		Shop shop = new Shop();
		// shopName is assigned as a field, while the other values go through setters.
		shop.shopName = "老街面馆";
		TerminalDeliveryMethod delivery = new TerminalDeliveryMethod();
		delivery.setDeliveryMethodType(1);
		delivery.setDeliveryFee(5f);
		TerminalProduct product = new TerminalProduct();
		product.setProductName("牛肉面");
		product.setPrice(12.5f);
		ArrayList<TerminalProduct> products = new ArrayList<TerminalProduct>();
		products.add(product);
		TerminalOrder order = new TerminalOrder();
		order.setShopId(7);
		order.setProductId(70);
		order.setProductAttrid("701");
		order.setNumber(number);
		order.setUserPhone("13800000000");
		order.setShop(shop);
		order.setDeliveryMethod(delivery);
		order.setProducts(products);
		return order;
	}
}
