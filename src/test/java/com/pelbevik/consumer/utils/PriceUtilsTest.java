/*
 * Checks PriceUtils: cutting price strings, a shop's actual fee in the cart, an order's actual fee
 * on the confirm screen, choosing a bank-card pay activity and applying it, and choosing an
 * activity rule for an amount. Orders are parsed from single-quoted JSON.
 */
package com.pelbevik.consumer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.jsonbean.ActivityRule;
import com.pelbevik.consumer.jsonbean.PayMethodListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceUtilsTest {

	/** 订单(字段同 TerminalOrder, 单引号 JSON) */
	static TerminalOrder order(String json) {
		// Package-private and static so OrderUtilsTest and PromotionUtilsTest can import it.
		return new Gson().fromJson(json, TerminalOrder.class);
	}

	@Test
	public void pricesAreCutToTwoPlacesAndOneTrailingZeroDropped() {
		// 12.345 is cut to 12.34, not rounded to 12.35.
		assertEquals("12.34", PriceUtils.priceSubByPoint("12.345"));
		assertEquals("12.3", PriceUtils.priceSubByPoint("12.30"));
		// "12.30" loses its zero but "12.00" keeps one, so at most one trailing zero is dropped.
		assertEquals("12.0", PriceUtils.priceSubByPoint("12.00"));
		// A leading currency sign is kept.
		assertEquals("￥15.5", PriceUtils.priceSubByPoint("￥15.5"));
		// Without a point the string is returned unchanged.
		assertEquals("12", PriceUtils.priceSubByPoint("12"));
	}

	/** 购物车里的店铺实付: 只算选中的商品; 单品折扣与满额规则只在平台不出钱(costOwner)时计; 免邮规则改写运费 */
	@Test
	public void shopActualFeeInTheCart() {
		String products = "'products':[{'productAttrId':'1','price':10,'packCost':1,'num':2},{'productAttrId':'2','price':5,'num':1,'isSelected':0}]";
		// The %d sets costOwner. Type 2 with value 80 sells attr 1 at 80 percent.
		String promo = "'activityProductPromotionList':[{'costOwner':%d,'productAttrPromotions':[{'productAttrId':1,'type':2,'typeValue':80}]}]";
		// 22 reaches only the 20 rule, so 3 is taken off; the 30 rule would take off 9.
		String rules = "'ruleList':[{'initAmount':20,'ruleItems':[{'type':1,'typeValue':3}]},{'initAmount':30,'ruleItems':[{'type':1,'typeValue':9}]}]";
		// The platform rule with type 3 and value 2 applies from 10, and 22 reaches it.
		TerminalOrder order = order("{" + products + ",'deliveryMethod':{'deliveryFee':5},'coupon':{" + String.format(promo, 0)
				+ ",'activityShopPromotion':{'costOwner':0," + rules + "},'activityPromotionFilter':{'costOwner':0,'ruleList':[{'initAmount':10,'ruleItems':[{'type':3,'typeValue':2}]}]}}}");
		HashMap<String, Float> fee = PriceUtils.getShopActureFee(order);
		// 22 - (0.2*22 + 3) = 14.6
		assertEquals(22f, fee.get("shopFee"), 0.001);
		// couponFee = 0.2 x 22 + 3 = 7.4.
		assertEquals(7.4f, fee.get("couponFee"), 0.001);
		assertEquals(14.6f, fee.get("shopActureFee"), 0.001);
		// The type-3 rule rewrites the order's delivery fee from 5 to 2.
		assertEquals(2f, order.getDeliveryMethod().getDeliveryFee(), 0);

		// With costOwner 1 in both places and no platform rule, nothing is taken off.
		order = order("{" + products + ",'deliveryMethod':{},'coupon':{" + String.format(promo, 1) + ",'activityShopPromotion':{'costOwner':1," + rules + "}}}");
		// The actual fee equals the full 22.
		assertEquals(22f, PriceUtils.getShopActureFee(order).get("shopActureFee"), 0.001);
	}

	/** 确认订单页的订单实付: 平台满减与免运费(有上限)、店铺满折、抵用券; 非零号线专送时不免运费并改叫"零号线优惠" */
	@Test
	public void orderActualFeeWithPlatformAndShopRules() {
		// Placeholders: deliveryMethodType, then the type-3 value, which caps the free delivery.
		// Goods total 10 x 3 = 30.
		String json = "{'products':[{'productAttrId':'1','price':10,'num':3}],'deliveryMethod':{'deliveryFee':5,'deliveryMethodType':%d},"
				+ "'orderReferInfo':{'voucherPrice':2},'coupon':{'activityPromotionFilter':{'costOwner':1,'ruleList':[{'initAmount':20,'ruleItems':"
				+ "[{'type':1,'typeValue':4},{'type':3,'typeValue':%d}]}]},'activityShopPromotion':{'ruleList':[{'initAmount':30,'ruleItems':[{'type':2,'typeValue':90}]}]}}}";
		// Platform rule: 30 reaches 20, so 4 comes off and delivery is freed up to 3. Shop rule:
		// 90 percent of 30 takes off 3. Voucher: 2.
		HashMap<String, Object> fee = PriceUtils.getOrderActureFee(order(String.format(json, 1, 3)));
		// 30 - 4 - 3 + 5 - 2 - 3
		assertEquals(23f, (Float) fee.get("orderActureFee"), 0.001);
		assertEquals("零号线满减:", fee.get("platformCouponType"));
		assertEquals("店铺满折:", fee.get("shopCouponType"));
		assertEquals(3f, (Float) fee.get("platformDeliveryCouponFee"), 0.001);
		// 免运费不设上限(0)或上限超过运费: 免全部运费
		assertEquals(5f, (Float) PriceUtils.getOrderActureFee(order(String.format(json, 1, 0))).get("platformDeliveryCouponFee"), 0.001);
		// A cap of 8 exceeds the fee of 5, so the whole 5 is freed.
		assertEquals(5f, (Float) PriceUtils.getOrderActureFee(order(String.format(json, 1, 8))).get("platformDeliveryCouponFee"), 0.001);

		// Type 2 frees no delivery: 30 - 4 + 5 - 2 - 3 = 26.
		fee = PriceUtils.getOrderActureFee(order(String.format(json, 2, 3)));
		assertEquals(26f, (Float) fee.get("orderActureFee"), 0.001);
		assertEquals("零号线优惠:", fee.get("platformCouponType"));
		// 再来一单时运费未知(-1): 按 0 计, 也不免
		fee = PriceUtils.getOrderActureFee(order(String.format(json, 1, 3).replace("'deliveryFee':5", "'deliveryFee':-1")));
		// 30 - 4 + 0 - 2 - 3 = 21.
		assertEquals(21f, (Float) fee.get("orderActureFee"), 0.001);
	}

	/** 银行卡活动: 取列表中第一个金额区间(含两端, 上限 0 为不限)相符的; 立减或折扣(折扣优惠有封顶) */
	@Test
	public void payActivityChoiceAndDiscount() {
		// Activity 1 takes 5 off amounts from 30 to 50. Activity 2 takes 10 percent off from 20
		// with no upper bound, capped at 10.
		List<PayMethodListBean.MethodItemBean.Activity> acts = new Gson().fromJson(
				"[{'id':1,'activityType':1,'manBeginAmount':30,'manEndAmount':50,'jianAmount':5},"
						+ "{'id':2,'activityType':2,'manBeginAmount':20,'manEndAmount':0,'discountRate':0.9,'onceAmount':10}]",
				new TypeToken<ArrayList<PayMethodListBean.MethodItemBean.Activity>>() {}.getType());
		// 50 fits both; the inclusive upper bound of activity 1 and list order pick it.
		assertEquals(1, PriceUtils.getSuitablePayActivity(50, acts).id);
		assertEquals(45f, PriceUtils.orderfeebyPayActivity(50, acts), 0.001);
		// 60 is beyond activity 1, so activity 2 applies: 60 x 0.9 = 54, a 6 discount under the
		// cap.
		assertEquals(54f, PriceUtils.orderfeebyPayActivity(60, acts), 0.001);
		// 200 x 0.9 would take off 20; the cap of 10 leaves 190.
		assertEquals(190f, PriceUtils.orderfeebyPayActivity(200, acts), 0.001);
		assertNull(PriceUtils.getSuitablePayActivity(10, acts));
		// Without an activity the amount is unchanged.
		assertEquals(10f, PriceUtils.orderfeebyPayActivity(10, acts), 0.001);
	}

	@Test
	public void highestRuleNotAboveTheAmountApplies() {
		// The rules are unsorted.
		ArrayList<ActivityRule> rules = new Gson().fromJson("[{'initAmount':20},{'initAmount':100},{'initAmount':50}]",
				new TypeToken<ArrayList<ActivityRule>>() {}.getType());
		// 60 gets 50, the highest threshold not above it, not the first listed.
		assertEquals(50f, PriceUtils.getSuitableActivityRule(rules, 60).initAmount, 0);
		// An amount equal to a threshold reaches it.
		assertEquals(100f, PriceUtils.getSuitableActivityRule(rules, 100).initAmount, 0);
		// 10 is below every threshold.
		assertNull(PriceUtils.getSuitableActivityRule(rules, 10));
	}
}
