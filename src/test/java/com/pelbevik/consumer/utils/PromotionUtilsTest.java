/*
 * Checks PromotionUtils. giftCompute fills an order's gift list from a product rule (type 3, gift
 * after typeNumber pieces) and from a shop rule (type 4 with gift ids), taking names from
 * giftsList. ordersCatesBypromotionStock merges lines with the same attr and splits off what
 * exceeds the special-price stock at the original price. Both change the given orders in place.
 */
package com.pelbevik.consumer.utils;

import static com.pelbevik.consumer.utils.PriceUtilsTest.order;
import static org.junit.Assert.assertEquals;

import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalProduct;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionUtilsTest {

	/** 赠品: 单品买够件数送; 店铺满额规则送一个赠品, 或在列出的几个里送订单中已有的 */
	@Test
	public void giftsFollowProductAndShopRules() {
		// Placeholders: pieces of attr 1 at 10 each, and the shop rule's gift id list. The shop
		// rule starts at 50.
		String json = "{'products':[{'productAttrId':'1','price':10,'num':%d}],'coupon':{'giftsList':[{'productAttrId':1,'name':'面'},{'productAttrId':9,'name':'汁'}],"
				+ "'activityProductPromotionList':[{'productAttrPromotions':[{'productAttrId':1,'type':3,'typeNumber':2}]}],"
				+ "'activityShopPromotion':{'ruleList':[{'initAmount':50,'ruleItems':[{'type':4,'gift':'%s'}]}]}}}";
		TerminalOrder order = order(String.format(json, 1, "9"));
		PromotionUtils.giftCompute(order);
		// 1 piece is below typeNumber 2, and 10 is below 50.
		assertEquals(0, order.getGiftList().size());
		order = order(String.format(json, 2, "9"));
		PromotionUtils.giftCompute(order);
		assertEquals("面", order.getGiftList().get(0).name);
		// 2 pieces earn the product gift; 20 is still below 50.
		assertEquals(1, order.getGiftList().size());
		order = order(String.format(json, 5, "9"));
		PromotionUtils.giftCompute(order);
		// 5 pieces give 50, which adds the shop gift after the product gift; the product gift
		// stays a single entry.
		assertEquals(2, order.getGiftList().size());
		assertEquals("汁", order.getGiftList().get(1).name);
		// 列出多个赠品时只送订单里有的
		order = order(String.format(json, 5, "9,7"));
		PromotionUtils.giftCompute(order);
		// Neither 9 nor 7 is among the order's attrs, so only the product gift remains.
		assertEquals(1, order.getGiftList().size());
	}

	/** 限量特价: 同一规格的行先合并, 超出特价库存的部分拆成原价的一行; 正好等于库存不拆 */
	@Test
	public void promotionStockSplitsALine() {
		// Two lines of attr 1 at special price 8 (original 10); the first line's count is the %d.
		// The special stock is 4.
		String json = "{'products':[{'productAttrId':'1','price':8,'originPrice':10,'num':%d},{'productAttrId':'1','price':8,'originPrice':10,'num':2}],"
				+ "'coupon':{'activityProductPromotionList':[{'productAttrPromotions':[{'productAttrId':1,'type':1,'typeValue':8,'isStock':1,'stock':4}]}]}}";
		ArrayList<TerminalOrder> orders = new ArrayList<TerminalOrder>();
		orders.add(order(String.format(json, 3)));
		PromotionUtils.ordersCatesBypromotionStock(orders);
		ArrayList<TerminalProduct> lines = orders.get(0).getProducts();
		assertEquals(2, lines.size());
		// 3 + 2 = 5 merged: 4 stay at 8 and 1 moves to a new line at 10.
		assertEquals(4, lines.get(0).getNum());
		assertEquals(8f, lines.get(0).getPrice(), 0);
		assertEquals(1, lines.get(1).getNum());
		assertEquals(10f, lines.get(1).getPrice(), 0);

		// 2 + 2 = 4, exactly the stock, so no line is split off.
		orders.set(0, order(String.format(json, 2)));
		PromotionUtils.ordersCatesBypromotionStock(orders);
		assertEquals(1, orders.get(0).getProducts().size());
		assertEquals(4, orders.get(0).getProducts().get(0).getNum());
	}
}
