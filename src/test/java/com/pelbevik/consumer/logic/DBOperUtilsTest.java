/*
 * Exercises DBOperUtils writes to the local database. ProductSave.add stores a cart line and its
 * product for a shop, and RecentBrowsing.add records browsing. Each result is read back through
 * Dao.query or Dao.queryOne, which take parallel column and value string arrays; null arrays mean
 * no filter. The tests share one database, so each removes the cart rows it relies on.
 */
package com.pelbevik.consumer.logic;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.ProductAttrDict;
import com.pelbevik.consumer.entity.ProductBrowsingHistory;
import com.pelbevik.consumer.entity.Shop;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBOperUtilsTest {

	@Test
	public void cartLineIsStoredOnceAndItsCountAddsUp() {
		Context context = RuntimeEnvironment.getApplication();
		Dao dao = Dao.create(context);
		// Dao按库名缓存, 同一JVM中的测试共用一个库: 先清空购物车
		dao.delete(ProductAttr.class, null, null);
		Shop shop = new Shop();
		shop.shopId = 7;
		shop.shopName = "老街面馆";
		Product product = new Product();
		product.productId = 70;
		product.productName = "牛肉面";
		product.imageUrl = "http://127.0.0.1/p70.jpg";

		// Both calls use the same productAttrId 701 with counts 2 and 3, so the second add has to
		// merge into the existing line instead of inserting a new one.
		DBOperUtils.ProductSave.add(context, shop, product, attr(2));
		DBOperUtils.ProductSave.add(context, shop, product, attr(3));

		// Column values are passed as strings even for numeric columns.
		ArrayList<ProductAttr> lines = dao.query(ProductAttr.class, new String[] { "shopId" }, new String[] { "7" });
		assertEquals(1, lines.size());
		ProductAttr line = lines.get(0);
		// The counts add up: 2 + 3 = 5.
		assertEquals(5, line.purchaseNum);
		// spec and flavor are taken from the dictValue of dictOne and dictTwo.
		assertEquals("大份", line.spec);
		assertEquals("微辣", line.flavor);
		// The product's name is copied into the cart line.
		assertEquals("牛肉面", line.productName);
		assertEquals(12.5f, line.price, 0);
		// Adding a cart line also stores the product row, with the shop's int id 7 saved as the
		// string "7".
		Product stored = dao.queryOne(Product.class, new String[] { "productId" }, new String[] { "70" });
		assertEquals("7", stored.shopId);
		assertEquals("http://127.0.0.1/p70.jpg", stored.imageUrl);
	}

	@Test
	public void aLineWithoutDictsHasEmptySpecAndRecentBrowsingKeepsOneRowPerProduct() {
		Context context = RuntimeEnvironment.getApplication();
		Dao dao = Dao.create(context);
		Shop shop = new Shop();
		shop.shopId = 8;
		Product product = new Product();
		product.productId = 80;
		product.imageUrl = "a.png";
		// attr() presets productId 70 and attr 701; both are overridden so this line does not
		// merge with the first test's line.
		ProductAttr plain = attr(1);
		plain.productId = 80;
		plain.productAttrId = 801;
		plain.dictOne = plain.dictTwo = null;
		DBOperUtils.ProductSave.add(context, shop, product, plain);
		ProductAttr line = dao.queryOne(ProductAttr.class, new String[] { "productAttrId" }, new String[] { "801" });
		// Concatenating a null would print "null", so "||" proves both fields are stored as empty
		// strings.
		assertEquals("||", "|" + line.spec + "|" + line.flavor);
		// Removes this test's cart line from the shared database.
		dao.delete(ProductAttr.class, new String[] { "shopId" }, new String[] { "8" });

		// The same product is recorded twice with different images; one row must remain and it
		// must carry the later image.
		DBOperUtils.RecentBrowsing.add(context, product);
		product.imageUrl = "b.png";
		DBOperUtils.RecentBrowsing.add(context, product);
		ArrayList<ProductBrowsingHistory> rows = dao.query(ProductBrowsingHistory.class, new String[] { "productId" }, new String[] { "80" });
		assertEquals(1, rows.size());
		assertEquals("b.png", rows.get(0).imageUrl);
	}

	/**
	 * Fixed ids and price make repeated calls refer to the same cart line; only the count differs.
	 */
	private static ProductAttr attr(int num) {
		ProductAttr attr = new ProductAttr();
		attr.productId = 70;
		attr.productAttrId = 701;
		attr.price = 12.5f;
		attr.purchaseNum = num;
		attr.dictOne = dict("大份");
		attr.dictTwo = dict("微辣");
		return attr;
	}

	private static ProductAttrDict dict(String value) {
		ProductAttrDict dict = new ProductAttrDict();
		dict.dictValue = value;
		return dict;
	}
}
