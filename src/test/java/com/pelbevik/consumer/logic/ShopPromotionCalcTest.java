/*
 * Checks ShopPromotionCalc. It picks the rule with the highest initAmount not above an amount and
 * applies that rule's items: type 1 subtracts, type 2 takes a percent discount on the original
 * amount, and type 4 lists gift attr ids. It rounds results through getPriceRoundUp. The
 * calculator is built from JSON rules plus a gift catalogue.
 */
package com.pelbevik.consumer.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.jsonbean.ActivityShopPromotion;
import com.pelbevik.consumer.jsonbean.Gift;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopPromotionCalcTest {
	// 满30减5; 满100减20再打9折、赠酸梅汁(另一个赠品不存在); 满60减10再减2
	static final String RULES = "{ruleList:[{initAmount:30,ruleItems:[{type:1,typeValue:5}]},"
			+ "{initAmount:100,ruleItems:[{type:1,typeValue:20},{type:2,typeValue:90},{type:4,gift:'10241,999'}]},"
			+ "{initAmount:60,ruleItems:[{type:1,typeValue:10},{type:1,typeValue:2}]}]}";
	static final String GIFTS = "[{productId:1024,productAttrId:10241,name:'冰镇酸梅汁',stock:50}]";

	/**
	 * Built per test instance from RULES and GIFTS; gift ids in rules are matched against this
	 * catalogue.
	 */
	private final ShopPromotionCalc calc = new ShopPromotionCalc(new Gson().fromJson(RULES, ActivityShopPromotion.class),
			new Gson().<ArrayList<Gift>> fromJson(GIFTS, new TypeToken<ArrayList<Gift>>() {}.getType()));

	@Test
	public void theHighestReachedThresholdApplies() {
		// 29.9 is below the lowest threshold of 30, so no rule applies.
		assertNull(calc.getPromotionRule(29.9));
		// 30 reaches exactly the 30 rule: 30 - 5 = 25.
		assertEquals(25.0, calc.getFinalPrice(30), 0);
		// 59.95 is below 60, so the 30 rule applies: 59.95 - 5 = 54.95, which is cut to 54.9.
		assertEquals(54.9, calc.getFinalPrice(59.95), 0);
		// 同一规则的减价相加
		assertEquals(48.0, calc.getFinalPrice(60), 0);
		// 折扣按原价计: 200-20-20
		assertEquals(160.0, calc.getFinalPrice(200), 0);
		// 折扣额保留两位(13.33), 总价再舍到一位: 133.3-20-13.33=99.97 → 99.9
		assertEquals(99.9, calc.getFinalPrice(133.3), 0);
		// Without rules nothing is taken off; 12.36 only passes through rounding to 12.3.
		assertEquals(12.3, new ShopPromotionCalc(null, null).getFinalPrice(12.36), 0);
		// 门槛相差不到一元也分高低: 满30.5减6 先于 满30减5
		ShopPromotionCalc close = new ShopPromotionCalc(new Gson().fromJson("{ruleList:[{initAmount:30,ruleItems:[{type:1,typeValue:5}]},"
				+ "{initAmount:30.5,ruleItems:[{type:1,typeValue:6}]}]}", ActivityShopPromotion.class), null);
		// 31 reaches both 30 and 30.5; the higher one wins, giving 31 - 6 = 25.
		assertEquals(25.0, close.getFinalPrice(31), 0);
	}

	@Test
	public void giftsOfTheMatchedRuleBecomeOnePieceLines() {
		// 120 selects the 100 rule. Of its gift ids only 10241 is in the catalogue, so one line
		// results.
		ArrayList<ProductAttr> gifts = calc.getMatchGift(120);
		assertEquals(1, gifts.size());
		// The gift line takes the catalogue name with a 【赠品】 prefix and a count of 1.
		assertEquals("【赠品】冰镇酸梅汁 10241 1", gifts.get(0).productName + " " + gifts.get(0).productAttrId + " " + gifts.get(0).purchaseNum);
		// 80 selects the 60 rule, which has no gift item; the result is an empty list, not null.
		assertTrue(calc.getMatchGift(80).isEmpty());
	}

	@Test
	public void priceIsRoundedToTwoPlacesThenCutToOne() {
		assertEquals(12.3, ShopPromotionCalc.getPriceRoundUp(12.3), 0);
		// 12.349 becomes 12.35 at two places, then is cut to 12.3.
		assertEquals(12.3, ShopPromotionCalc.getPriceRoundUp(12.349), 0);
		// 12.96 gives 12.9, not 13.0, so the second step cuts instead of rounding.
		assertEquals(12.9, ShopPromotionCalc.getPriceRoundUp(12.96), 0);
		// -12.36 gives -12.4, so the cut goes downward rather than toward zero.
		assertEquals(-12.4, ShopPromotionCalc.getPriceRoundUp(-12.36), 0);
	}
}
