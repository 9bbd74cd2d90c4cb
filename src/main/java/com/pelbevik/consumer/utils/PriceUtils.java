/*
 * Computes money amounts for a shop ordering flow. It trims price strings, picks the first
 * payment-method activity whose amount range fits an order, stamps promotion prices onto product
 * attributes, and totals shop and order fees after promotions, delivery waivers and vouchers.
 * Coupon data arrives as an ActivityList. It holds per-attribute promotions, where type 1 gives a
 * fixed promotion price and type 2 a percentage still paid. It also holds platform and shop rule
 * lists, which getSuitableActivityRule resolves to the highest threshold the undiscounted total
 * reaches. Several methods change their arguments (promotion flags, product prices, delivery
 * fees), and totals pass through floatScale, which keeps one decimal.
 */
package com.pelbevik.consumer.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalProduct;
import com.pelbevik.consumer.jsonbean.ActivityList;
import com.pelbevik.consumer.jsonbean.ActivityProductAttrPromotion;
import com.pelbevik.consumer.jsonbean.ActivityProductPromotion;
import com.pelbevik.consumer.jsonbean.ActivityRule;
import com.pelbevik.consumer.jsonbean.ActivityRuleItem;
import com.pelbevik.consumer.jsonbean.PayMethodListBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PriceUtils {
	
	private static final String TAG = PriceUtils.class.getSimpleName();
	
	/**
	 * 金额截取到小数点后两位，第二位为0时去掉
	 */
	public static String priceSubByPoint(String price)
	{
		// Strings without a dot are returned unchanged, so "12" stays "12".
		if (price.contains("."))
		{
			int index = price.indexOf(".");
			
			String dotAfter = price.substring(index + 1);
			// With a single decimal digit the substring keeps the whole string, so "3.5" stays
			// "3.5".
			if (dotAfter.length() == 1)
			{
				price = price.substring(0, index + 2);
			}
			else 
			{
				// Two or more decimals are cut, not rounded, to two places, and then at most one
				// trailing zero is dropped: "12.349" becomes "12.34", "12.305" becomes "12.30" and
				// then "12.3", and "12.00" loses one zero to give "12.0".
				price = price.substring(0, index + 3);
				
				index = price.indexOf(".");
				
				String strLeft = price.substring(index + 1);
				
				if (strLeft.substring(strLeft.length() - 1).equals("0"))
				{
					price = price.substring(0, price.length() - 1); 
				}
			}
		}

		return price;
	}
	
	/**
	 * 获取代金券的实际金额
	 * @param order
	 */
	public static float getVoucherFee(TerminalOrder order)
	{
		float voucherFee = order.getOrderReferInfo().getVoucherPrice();
		
		// A negative voucher price counts as no voucher, so subtracting the result in
		// getOrderActureFee never raises a total.
		if (voucherFee < 0)
		{
			voucherFee = 0;
		}
		
		return voucherFee;
	}
	
	/**
	 * 根据支付方式优惠来优惠订单
	 */
	public static float orderfeebyPayActivity(float orderFee, List<PayMethodListBean.MethodItemBean.Activity> activitys)
	{
		float actureFee = orderFee;
		
		// Only the first activity in list order that fits the fee is applied, and activity types
		// other than 1 and 2 leave the fee as given.
		PayMethodListBean.MethodItemBean.Activity suitableActivity = getSuitablePayActivity(orderFee, activitys);
		if (suitableActivity != null)
		{
			Log.d(TAG, "suitableActivity " + suitableActivity.name +
					" " + suitableActivity.manBeginAmount + " " + suitableActivity.activityType);
			
			switch (suitableActivity.activityType) {
			case 1:
				{
					Log.d(TAG, "jianAmount " + suitableActivity.jianAmount);
					actureFee -= suitableActivity.jianAmount;
				}
				break;
			case 2:
				{
					Log.d(TAG, "discountRate " + suitableActivity.discountRate);
					
					// Type 2 treats discountRate as the fraction still paid, so the saving is the
					// remainder, capped by onceAmount only when that is nonzero. Example: fee 100
					// and rate 0.9 give a saving of 10, onceAmount 5 lowers it to 5, and 95 is
					// returned.
					float distFee = orderFee*(1 - suitableActivity.discountRate);
					
					if (suitableActivity.onceAmount != 0 && distFee > suitableActivity.onceAmount)
					{
						distFee = suitableActivity.onceAmount;
					}
						
					actureFee -= distFee;
				}
				break;
			}
		}
		
		return actureFee;
	}
	
	/**
	 * Scans in list order and returns the first activity whose range holds orderFee, with both
	 * bounds inclusive and a zero upper bound meaning no limit. It returns null when nothing fits
	 * or Assert.listAssert rejects the list. Example: a fee of 50 matches begin 30 / end 0, but
	 * not begin 30 / end 40.
	 */
	public static PayMethodListBean.MethodItemBean.Activity getSuitablePayActivity(float orderFee, List<PayMethodListBean.MethodItemBean.Activity> activitys)
	{
		PayMethodListBean.MethodItemBean.Activity suitableOne = null;
		
		if (Assert.listAssert(activitys))
		{
			for (PayMethodListBean.MethodItemBean.Activity activity : activitys)
			{
				//优惠金额最大值为0时, 不限制
				if (activity.manEndAmount == 0 || orderFee <= activity.manEndAmount)
				{
					if (orderFee >= activity.manBeginAmount)
					{
						suitableOne = activity;
						break;
					}
				}
			}
		}
		
		return suitableOne;
	}
	
	/**
	 * 为活动商品设置活动价
	 */
	public static void replacePromotionPrice(ArrayList<Product> products, HashMap<Long, Float> promotionProds)
	{
		// Attributes whose id is not a key keep their existing flag and price; nothing is reset
		// here.
		if (!promotionProds.isEmpty())
		{
			for (Product product : products)
			{
				for (ProductAttr productAttr : product.attrList)
				{
					if (promotionProds.containsKey(productAttr.getProductAttrId()))
					{
						float cuxiaoPrice = promotionProds.get(productAttr.getProductAttrId());
						// The flag marks the attribute as promoted, and getShopActureFee(Shop,
						// ...) reads it to total promotionPrice instead of price.
						productAttr.extIsCuxiao = 1;
						productAttr.promotionPrice = cuxiaoPrice;
					}
				}
			}
		}
	}
	
	/**
	 * 即时替换商品列表中的活动价
	 */
	public static void replacePromotionPrice(Product product)
	{
		// The id-to-price map comes from the product's own shop activity list through
		// getPromotionProducts, so only type 1 attribute promotions are applied.
		HashMap<Long, Float> promotionProds = getPromotionProducts(product.getShop().getActivityList());
		if (!promotionProds.isEmpty())
		{
			Log.d(TAG, "promotionProds -----> " + new Gson().toJson(promotionProds));
			
			for (ProductAttr productAttr : product.attrList)
			{	
				Log.d(TAG, "exists productAttrId " + productAttr.getProductAttrId());
				
				if (promotionProds.containsKey(productAttr.getProductAttrId()))
				{
					float cuxiaoPrice = promotionProds.get(productAttr.getProductAttrId());
					productAttr.extIsCuxiao = 1;
					productAttr.promotionPrice = cuxiaoPrice;
				}
			}
						
			// The price-down attribute is updated separately through its setters, with the price
			// passed as a string.
			if (promotionProds.containsKey(product.getPriceDownAttr().getProductAttrId()))
			{
				float cuxiaoPrice = promotionProds.get(product.getPriceDownAttr().getProductAttrId());
				product.getPriceDownAttr().setExtIsCuxiao(1);
				product.getPriceDownAttr().setPromotionPrice(cuxiaoPrice + "");
			}
		}
	}
	
	/**
	 * 即时替换订单列表中商品的价格为活动价
	 */
	public static void replacePromotionPrice(ArrayList<TerminalOrder> orders)
	{
		for (TerminalOrder order : orders)
		{
			for (TerminalProduct product : order.getProducts())
			{
				if (order.getCoupon() != null && Assert.listAssert(order.getCoupon().activityProductPromotionList))
				{
					for (ActivityProductPromotion productAct : order.getCoupon().activityProductPromotionList)	
					{
						for (ActivityProductAttrPromotion productAttrAct : productAct.productAttrPromotions)
						{
							// The product's attr id is a string parsed to a long to match the
							// numeric id. A type 1 match overwrites the product price with the
							// promotion price, and a later match for the same id wins.
							if (productAttrAct.type == 1
									&& productAttrAct.productAttrId == Long.parseLong(product.getProductAttrId()))
							{
								Log.d(TAG, TAG + "***---------> product " + product.getProductName() + " 促销 ");
								
								product.setPrice(productAttrAct.typeValue);
							}
						}
					}
				}
				else 
				{
					// Reached when the order has no coupon or its product promotion list is
					// rejected. That test depends only on the order, so the break skips every
					// product of this order.
					break;
				}
			}
		}
	}
	
	/**
	 * 只产生商品的优惠
	 */
	public static HashMap<Long, Float> getPromotionProducts(ActivityList coupon)
	{
		// Keys are attribute ids and values are type 1 promotion prices. A later entry with the
		// same id overwrites an earlier one. An empty map is returned when the coupon is null or
		// its list is rejected.
		HashMap<Long, Float> promotionProds = new HashMap<Long, Float>();
		if (coupon != null && Assert.listAssert(coupon.activityProductPromotionList))
		{
			
			Log.d(TAG, "coupon info -----> " + new Gson().toJson(coupon));
			
			for (ActivityProductPromotion productAct : coupon.activityProductPromotionList)	
			{
				for (ActivityProductAttrPromotion productAttrAct : productAct.productAttrPromotions)
				{
					if (productAttrAct.type == 1)
					{
						long productAttrId = productAttrAct.productAttrId;
						float price = productAttrAct.typeValue;
						promotionProds.put(productAttrId, price);
					}	
				}		
			}
		}
		
		return promotionProds;
	}
	
	/**
	 * 获取到原订单金额和优惠后金额键值对
	 */
	public static HashMap<String, Float> getShopActureFee(TerminalOrder order)
	{
		//总金额
		float couponFee = 0, shopFee = 0;
		// Counts only selected products. Product discounts apply only when costOwner is not 1, and
		// each rule list applies only when its costOwner is 0.
		ActivityList coupon = order.getCoupon();
		for (TerminalProduct product : order.getProducts())
		{
			// A product whose isSelected is 0 adds nothing to the total and gets no product
			// discount.
			if (product.getIsSelected() != 0)
			{
				shopFee += (product.getPrice() + product.getPackCost())*product.getNum();
				
				if (coupon != null && Assert.listAssert(coupon.activityProductPromotionList))
				{
					for (ActivityProductPromotion productAct : coupon.activityProductPromotionList)	
					{
						if (productAct.costOwner != 1
								&& Assert.listAssert(productAct.productAttrPromotions))
						{
							for (ActivityProductAttrPromotion productAttrAct : productAct.productAttrPromotions)
							{
								if (Long.parseLong(product.getProductAttrId()) == productAttrAct.productAttrId)
								{
									switch (productAttrAct.type) {
									case 2:
										Log.d(TAG, TAG + "****-------> " + product.getProductName() + " attrId " + product.getProductAttrId() + " 折扣 " + productAttrAct.typeValue);
										// The type 2 typeValue is the percentage still paid, so
										// the saving is the rest of the line total including
										// packing cost. Example: price 10, pack 2 and count 3 give
										// 36, and typeValue 80 saves 0.2 × 36 = 7.2.
										couponFee += (1 - productAttrAct.typeValue/100)*(product.getPrice() + product.getPackCost())*product.getNum();//半价 折扣=(50/100)
										break;
									}
								}
							}
						}		
					}
				}
			}
		}
		
		if (coupon != null && coupon.activityPromotionFilter != null
				&& coupon.activityPromotionFilter.costOwner == 0
				&& Assert.listAssert(coupon.activityPromotionFilter.ruleList))
		{	
			// The rule is chosen against the undiscounted total, so product discounts do not
			// change which threshold applies.
			ActivityRule rule = getSuitableActivityRule(coupon.activityPromotionFilter.ruleList, shopFee);
			
			if (rule != null)
			{
				// Item type 1 adds a fixed reduction and type 2 a percentage of the whole shop
				// total. Type 3 writes typeValue into the order's delivery fee instead of counting
				// as a saving.
				for (ActivityRuleItem ruleItem : rule.ruleItems)
				{
					switch (ruleItem.type) {
					case 1:
						couponFee += ruleItem.typeValue;
						break;
						
					case 2:
						couponFee += (1 - ruleItem.typeValue/100)*shopFee;//半价 折扣=(50/100)
						break;
							
					case 3:
						order.getDeliveryMethod().setDeliveryFee(ruleItem.typeValue);
						break;
					}
				}
			}
		}
		
		if (coupon != null && coupon.activityShopPromotion != null
				&& coupon.activityShopPromotion.costOwner == 0
				&& Assert.listAssert(coupon.activityShopPromotion.ruleList))
		{	
			// The shop promotion is resolved the same way after the platform filter, so both can
			// add to couponFee, and a type 3 item here overwrites any delivery fee the filter set.
			ActivityRule suitableRule = getSuitableActivityRule(coupon.activityShopPromotion.ruleList, shopFee);
			
			if (suitableRule != null)
			{
				for (ActivityRuleItem ruleItem : suitableRule.ruleItems)
				{
					switch (ruleItem.type) {
					case 1:
						couponFee += ruleItem.typeValue;
						break;
						
					case 2:
						Log.d(TAG, TAG + "****------> 折扣 " + (ruleItem.typeValue/100));
						couponFee += (1 - ruleItem.typeValue/100)*shopFee;//半价 折扣=(50/100)
						break;
							
					case 3:
						order.getDeliveryMethod().setDeliveryFee(ruleItem.typeValue);
						break;
					}
				}
			}
		}
		
		Log.d(TAG, TAG + "****------> 商家原总价 " + shopFee + " 商家活动优惠 " + couponFee);
		
		// Only the net amount goes through floatScale; the total and the saving are stored as
		// summed.
		float shopActureFee = shopFee - couponFee;
		shopActureFee = floatScale(shopActureFee);
		
		HashMap<String, Float> resultMap = new HashMap<String, Float>();
		resultMap.put("shopFee", shopFee);
		resultMap.put("shopActureFee", shopActureFee);
		resultMap.put("couponFee", couponFee);
		
		return resultMap;
	}
	
	/**
	 * Keeps rules whose initAmount is at or below shopFee and returns the one with the largest
	 * initAmount, or null if none qualify. Example: thresholds 20, 50 and 100 with shopFee 60
	 * leave 20 and 50, and 50 is returned.
	 */
	public static ActivityRule getSuitableActivityRule(ArrayList<ActivityRule> totalRules, float shopFee)
	{
		ArrayList<ActivityRule> rules = new ArrayList<ActivityRule>();
		for (ActivityRule totalRule : totalRules)
		{
			if (totalRule.initAmount <= shopFee)
			{
				rules.add(totalRule);
			}
		}
		
		ActivityRule rule = null;
		if (Assert.listAssert(rules))
		{
			// Collections.sort is stable, so rules the comparator treats as equal keep their list
			// order and the earlier one wins.
			Collections.sort(rules, new ShopPromotionComparator());
			
			rule = rules.get(0);
		}
		
		return rule;
	}
	
	private static class ShopPromotionComparator implements Comparator<ActivityRule> 
	{
		@Override
		public int compare(ActivityRule lhs, ActivityRule rhs) {
			// Sorts descending by initAmount at cent resolution. The difference in hundredths is
			// truncated to int, so thresholds closer than 0.01 compare as equal.
			return (int)(rhs.initAmount*100 - lhs.initAmount*100);
		}
	}
	
	/**
	 * Follows the order version, but sums ProductAttr purchase counts without a selection check, a
	 * type 3 rule item sets shop.deliveryFee, and it returns only the scaled net amount.
	 */
	public static float getShopActureFee(Shop shop, ArrayList<ProductAttr> products, ActivityList coupon)
	{
		//总金额
		float couponFee = 0, shopFee = 0;
		for (ProductAttr product : products)
		{
			// An attribute flagged as promoted, as replacePromotionPrice sets it, is totaled at
			// promotionPrice.
			if (product.extIsCuxiao == 0)
			{
				shopFee += (product.price + product.packCost)*product.purchaseNum;				
			}
			else 
			{
				//适用于优先获取优惠后的价格
				shopFee += (product.promotionPrice + product.packCost)*product.purchaseNum;
			}
			
			if (coupon != null && Assert.listAssert(coupon.activityProductPromotionList))
			{
				if (coupon != null && Assert.listAssert(coupon.activityProductPromotionList))
				{
					for (ActivityProductPromotion productAct : coupon.activityProductPromotionList)	
					{
						if (productAct.costOwner != 1
								&& Assert.listAssert(productAct.productAttrPromotions))
						{
							for (ActivityProductAttrPromotion productAttrAct : productAct.productAttrPromotions)
							{
								if (product.productAttrId == productAttrAct.productAttrId)
								{
									switch (productAttrAct.type) {
									case 2:
										// The type 2 saving is computed from the attribute's price
										// plus packing cost, using the same percentage rule as the
										// order version.
										couponFee += (1 - productAttrAct.typeValue/100)*(product.price + product.packCost)*product.purchaseNum;//半价 折扣=(50/100)
										break;
									}
								}	
							}
						}		
					}
				}
			}
		}
		
		if (coupon != null && coupon.activityPromotionFilter != null
				&& coupon.activityPromotionFilter.costOwner == 0
				&& Assert.listAssert(coupon.activityPromotionFilter.ruleList))
		{	
			ActivityRule rule = getSuitableActivityRule(coupon.activityPromotionFilter.ruleList, shopFee);
			
			if (rule != null)
			{
				for (ActivityRuleItem ruleItem : rule.ruleItems)
				{
					switch (ruleItem.type) {
					case 1:
						couponFee += ruleItem.typeValue;
						break;
						
					case 2:
						couponFee += (1 - ruleItem.typeValue/100)*shopFee;//半价 折扣=(50/100)
						break;
							
					case 3:
						shop.deliveryFee = ruleItem.typeValue;
						break;
					}
				}
			}
		}
		
		if (coupon != null && coupon.activityShopPromotion != null
				&& coupon.activityShopPromotion.costOwner == 0
				&& Assert.listAssert(coupon.activityShopPromotion.ruleList))
		{	
			ActivityRule rule = getSuitableActivityRule(coupon.activityShopPromotion.ruleList, shopFee);
			
			if (rule != null)
			{
				for (ActivityRuleItem ruleItem : rule.ruleItems)
				{
					switch (ruleItem.type) {
					case 1:
						couponFee += ruleItem.typeValue;
						break;
						
					case 2:
						couponFee += (1 - ruleItem.typeValue/100)*shopFee;//半价 折扣=(50/100)
						break;
							
					case 3:
						shop.deliveryFee = ruleItem.typeValue;
						break;
					}
				}
			}
		}
		
		return floatScale(shopFee - couponFee);
	}
	
	
	/**
	 * 计算订单集合实际总金额	包括代金券使用
	 */
	public static float getOrdersActureFee(ArrayList<TerminalOrder> orders)
	{
		float ordersFee = 0;
		for (TerminalOrder order : orders)
		{
			// Each net amount comes from getOrderActureFee, so summing can also rewrite each
			// order's delivery fee through its shop rule.
			float shopFee = (Float) getOrderActureFee(order).get("orderActureFee");
			
			ordersFee += shopFee;
		}
		
		return ordersFee;
	}
	
	/**
	 * Counts every product of the order without the selection or cost-owner checks of
	 * getShopActureFee. It splits savings into platform, platform delivery and shop parts, and
	 * platform rules run before shop rules.
	 */
	public static HashMap<String, Object> getOrderActureFee(TerminalOrder order)
	{
		HashMap<String, Object> resMap = new HashMap<String, Object>();
		
		//总金额
		ActivityList coupon = order.getCoupon();
		float shopCouponFee = 0;//商家优惠
		String shopCouponType = null;
		
		float platformCouponFee = 0;//平台优惠
		float platformDeliveryCouponFee = 0;//平台免配送优惠
		
		String platformCouponType = null;
		
		float shopFee = 0;//商品金额
		for (TerminalProduct product : order.getProducts())
		{
			shopFee += (product.getPrice() + product.getPackCost())*product.getNum();
			
			if (coupon != null && Assert.listAssert(coupon.activityProductPromotionList))
			{
				for (ActivityProductPromotion productAct : coupon.activityProductPromotionList)	
				{
					for (ActivityProductAttrPromotion productAttrAct : productAct.productAttrPromotions)
					{
						if (Long.parseLong(product.getProductAttrId()) == productAttrAct.productAttrId)
						{
							switch (productAttrAct.type) {
							case 2:
								Log.d(TAG, TAG + "****-------> " + product.getProductName() + " attrId " + product.getProductAttrId() + " 折扣 " + productAttrAct.typeValue);
								shopCouponFee += (1 - productAttrAct.typeValue/100)*(product.getPrice() + product.getPackCost())*product.getNum();//半价 折扣=(50/100)
								break;
							}
						}
					}
				}
			}
		}
		
		if (coupon != null && coupon.activityPromotionFilter != null
				&& Assert.listAssert(coupon.activityPromotionFilter.ruleList))
		{	
			ActivityRule rule = getSuitableActivityRule(coupon.activityPromotionFilter.ruleList, shopFee);
			
			if (rule != null)
			{
				for (ActivityRuleItem ruleItem : rule.ruleItems)
				{
					switch (ruleItem.type) {
					case 1:
						platformCouponFee += ruleItem.typeValue;
						
						// Only the first applied platform item sets the label, so later items of
						// another type leave it unchanged.
						if (platformCouponType == null)
						{
							platformCouponType = "零号线满减:";
						}
						
						Log.d(TAG, "*****平台满减  " + ruleItem.typeValue);
						break;
						
					case 2:
						if (platformCouponType == null)
						{
							platformCouponType = "零号线满折:";
						}
						
						platformCouponFee += (1 - ruleItem.typeValue/100)*shopFee;//半价 折扣=(50/100)
						Log.d(TAG, "*****平台满折  " + ruleItem.typeValue);
						break;
							
					case 3:
						if (platformCouponType == null)
						{
							platformCouponType = "零号线免邮:";
						}
						
						// The fee is read before the shop rule below may overwrite it, so this
						// waiver is measured against the earlier fee.
						float deliverFee = order.getDeliveryMethod().getDeliveryFee();
						
						// A positive typeValue waives at most that much delivery, while zero or a
						// value above the fee waives the whole fee. Example: with a fee of 8,
						// typeValue 5 waives 5 and typeValue 0 or 10 waives 8; the clamp below
						// keeps the sum over items at or under the fee.
						if (ruleItem.typeValue > 0 && deliverFee >= ruleItem.typeValue)
						{
							platformDeliveryCouponFee += ruleItem.typeValue;
						}
						else
						{
							platformDeliveryCouponFee += deliverFee;
						}
						
						if (platformDeliveryCouponFee >= deliverFee)
						{
							platformDeliveryCouponFee = deliverFee;
						}
						
						Log.d(TAG, "*****平台免邮费  " + ruleItem.typeValue);
						break;
					}
				}
			}
		}
		
		if (coupon != null && coupon.activityShopPromotion != null
				&& Assert.listAssert(coupon.activityShopPromotion.ruleList))
		{	
			ActivityRule rule = getSuitableActivityRule(coupon.activityShopPromotion.ruleList, shopFee);
			
			if (rule != null)
			{
				for (ActivityRuleItem ruleItem : rule.ruleItems)
				{
					switch (ruleItem.type) {
					case 1:
						if (shopCouponType == null)
						{
							shopCouponType = "店铺满减:";
						}
						
						shopCouponFee += ruleItem.typeValue;
						break;
						
					case 2:
						
						if (shopCouponType == null)
						{
							shopCouponType = "店铺满折:";
						}
						
						shopCouponFee += (1 - ruleItem.typeValue/100)*shopFee;//半价 折扣=(50/100)
						break;
							
					case 3:
						// A shop type 3 item sets the delivery fee on the order itself, and the
						// read below then uses that fee.
						order.getDeliveryMethod().setDeliveryFee(ruleItem.typeValue);
						break;
					}
				}
			}
		}
		
		float deliverFee = order.getDeliveryMethod().getDeliveryFee();
		// A negative delivery fee counts as none, and no platform delivery waiver is deducted with
		// it.
		if (deliverFee < 0)
		{
			deliverFee = 0;
			platformDeliveryCouponFee = 0;
		}
		
		//配送方式类型不为1时 不计算平台免邮费  所以显示款项部分 为0
		if (order.getDeliveryMethod().getDeliveryMethodType() != 1)
		{
			// For delivery method types other than 1, the platform delivery waiver is dropped and
			// the platform label is replaced with a generic one, even when no platform rule
			// applied.
			platformDeliveryCouponFee = 0;
			platformCouponType = "零号线优惠:";
		}
		
		float voucherFee = getVoucherFee(order);
		
		// Example: goods 100, platform saving 10, shop saving 5, delivery 6, voucher 3 and a
		// delivery waiver of 6 give 100 − 10 − 5 + 6 − 3 − 6 = 82 before scaling.
		float orderFee = shopFee - platformCouponFee - shopCouponFee + deliverFee - voucherFee - platformDeliveryCouponFee;
		orderFee = floatScale(orderFee);
		
		Log.d(TAG, "*****平台满减总额 " + platformCouponFee + " 平台满免邮费总额 " + platformDeliveryCouponFee + " 订单交易总额 " + orderFee);			
				
		// Values mix Float with String labels that may be null, hence the Object map; callers cast
		// by key, as getOrdersActureFee does.
		resMap.put("orderActureFee", orderFee);
		resMap.put("voucherFee", voucherFee);
		
		//平台订单优惠
		resMap.put("platformCouponFee", platformCouponFee);
		
		//平台免除配送费
		resMap.put("platformDeliveryCouponFee", platformDeliveryCouponFee);
		
		//店铺订单优惠
		resMap.put("shopCouponFee", shopCouponFee);
		
		//平台优惠类型
		resMap.put("platformCouponType", platformCouponType);
		
		//店铺优惠类型
		resMap.put("shopCouponType", shopCouponType);
		
		return resMap;
	}
	
	/**
	 * Rounds half up to cents and then floors to one decimal, so the hundredths digit is always
	 * dropped. Example: 19.99 stays 19.99 and then becomes 19.9, and negative values floor away
	 * from zero, so -3.25 becomes -3.3.
	 */
	private static float floatScale(float value)
	{
		// The BigDecimal holds the float's exact binary value, which may sit slightly above or
		// below its decimal form before the half-up step.
		BigDecimal bigDecimal = new BigDecimal(value);
		return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).setScale(1,BigDecimal.ROUND_FLOOR).floatValue();
	}
}
