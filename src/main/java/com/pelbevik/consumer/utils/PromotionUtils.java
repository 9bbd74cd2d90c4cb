/*
 * Adjusts promotion data on orders in two passes. giftCompute works out which of a coupon's gifts
 * an order earns. Gifts come from type-3 product promotions met by quantity, and from type-4 items
 * in the rules that activityShopPromotion and activityPromotionFilter yield for the order's
 * original spend. Each match is resolved by giveGift against the coupon's giftsList.
 * promotionProdsCates merges product lines by productAttrId and, for stocked type-1 promotions,
 * splits any quantity above stock into a line at the original price. Both passes change the
 * TerminalOrder, TerminalProduct and Gift objects they are given.
 */
package com.pelbevik.consumer.utils;

import android.util.Log;

import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalProduct;
import com.pelbevik.consumer.jsonbean.ActivityList;
import com.pelbevik.consumer.jsonbean.ActivityProductAttrPromotion;
import com.pelbevik.consumer.jsonbean.ActivityProductPromotion;
import com.pelbevik.consumer.jsonbean.ActivityRule;
import com.pelbevik.consumer.jsonbean.ActivityRuleItem;
import com.pelbevik.consumer.jsonbean.Gift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PromotionUtils {
	private static final String TAG = PromotionUtils.class.getSimpleName();

	/*
	 * 为订单计算赠品列表
	 */
	public static void giftsCompute(ArrayList<TerminalOrder> orders) {

		// Orders are handled one at a time, and each order's gift list is replaced by the result.
		for (TerminalOrder order : orders) {
			giftCompute(order);

		}
	}

	public static void giftCompute(TerminalOrder order) {
		ActivityList coupon = order.getCoupon();

		/**
		 * 本地已有的赠品 以及符合条件的赠品
		 */
		ArrayList<Gift> matchedGifts = new ArrayList<Gift>();

		ArrayList<Gift> existsGifts = new ArrayList<Gift>();

		// 本地已有赠品
		if (coupon != null) {
			// existsGifts refers to the coupon's own list, so the isMatched flags that giveGift
			// sets end up on the coupon's Gift objects.
			existsGifts = coupon.giftsList;
		}
		/**
		 * 商品原消费
		 */
		float shopFee = 0;

		ArrayList<TerminalProduct> products = order.getProducts();
		/*
		 * 已有的产品id
		 */
		ArrayList<Long> productIds = getHasedProds(products);

		/*
		 * 需要赠品的商品
		 */
		HashMap<Long, ActivityProductAttrPromotion> needGiftProds = getNeedGiftProducts(coupon);

		/**
		 * 需要赠品的商品与本地订单中的商品进行对应 判断是否给予赠品
		 */
		if (Assert.mapAssert(needGiftProds)) {
			// A line earns its gift when its own num reaches typeNumber. With typeNumber 3, num 4
			// qualifies and num 2 does not; two unmerged lines of 2 for the same productAttrId
			// both fail. The gift is looked up under the product's own productAttrId.
			for (TerminalProduct product : products) {
				// A non-numeric productAttrId makes parseLong throw NumberFormatException.
				Long productAttrId = Long.parseLong(product.getProductAttrId());

				if (needGiftProds.containsKey(productAttrId)) {

					ActivityProductAttrPromotion productAttrPromo = needGiftProds
							.get(productAttrId);

					int needNum = productAttrPromo.typeNumber;
					if (product.getNum() >= needNum) { // -----> 满足赠送条件

						/*
						 * 检测对应的赠品是否已经存在于order 中的 gift list中
						 */
						giveGift(existsGifts, matchedGifts, productAttrId);

					}
				}
			}
		}

		// Spend counts only lines with isSelected == 1, as (price + packCost) * num; price 10,
		// packCost 1 and num 2 add 22.
		for (TerminalProduct product : products) {
			if (product.getIsSelected() == 1) {
				shopFee += (product.getPrice() + product.getPackCost())
						* product.getNum();
			}
		}
		Log.d(TAG, "***** 商品原消费  " + shopFee);

		float shopfee = shopFee;

		ActivityRule rule;

		if (coupon != null && coupon.activityShopPromotion != null
				&& Assert.listAssert(coupon.activityShopPromotion.ruleList)) {
			// The rule is picked by PriceUtils from the rule list and the spend worked out above.
			rule = PriceUtils.getSuitableActivityRule(
					coupon.activityShopPromotion.ruleList, shopfee);

			/**
			 * 满足的类别当中是不是有 type = 4 的 , 进行遍历
			 */
			if (rule != null && Assert.listAssert(rule.ruleItems)) {
				for (ActivityRuleItem ruleItem : rule.ruleItems) {
					if (ruleItem.type == 4) { // -----> 满足赠品赠送条件

						// With a comma list, each id is given only if the order also contains that
						// product: "5,8" with only product 8 in the order gives gift 8. A single
						// id is given without that check.
						if (ruleItem.gift.contains(",")) {
							Log.d(TAG, "******多个赠品: 赠品IDS" + ruleItem.gift);
							String[] giftStrs = ruleItem.gift.split(",");

							for (String productAttrId : giftStrs) {
								if (productIds.contains(Long
										.parseLong(productAttrId))) {
									giveGift(existsGifts, matchedGifts, Long
											.parseLong(productAttrId));
								}
							}

						} else {
							Log.d(TAG,
									"******单个赠品: 赠品ID "
											+ Long.parseLong(ruleItem.gift
													.trim()));

							giveGift(existsGifts, matchedGifts,
									Long.parseLong(ruleItem.gift.trim()));

						}

					}
				}
			}
		}

		// The second rule list is checked on its own with the same spend, and its gifts are
		// appended. The same gift can therefore appear in matchedGifts more than once.
		if (coupon != null && coupon.activityPromotionFilter != null
				&& Assert.listAssert(coupon.activityPromotionFilter.ruleList)) {
			rule = PriceUtils.getSuitableActivityRule(
					coupon.activityPromotionFilter.ruleList, shopfee);

			/**
			 * 满足的类别当中是不是有 type = 4 的 , 进行遍历
			 */
			if (rule != null && Assert.listAssert(rule.ruleItems)) {
				for (ActivityRuleItem ruleItem : rule.ruleItems) {
					if (ruleItem.type == 4) { // -----> 满足赠品赠送条件

						if (ruleItem.gift.contains(",")) {
							String[] giftStrs = ruleItem.gift.split(",");

							for (String productAttrId : giftStrs) {
								if (productIds.contains(Long
										.parseLong(productAttrId))) {
									giveGift(existsGifts, matchedGifts, Long
											.parseLong(productAttrId));
								}
							}

						} else {

							giveGift(existsGifts, matchedGifts,
									Long.parseLong(ruleItem.gift.trim()));
						}

					}
				}
			}
		}
		Log.d(TAG, "***** 赠品 " + matchedGifts.toString());

		// An empty list is set when nothing matched.
		order.setGiftList(matchedGifts);

	}

	/**
	 * Collects type-3 entries keyed by productAttrId, and a later entry for the same id overwrites
	 * an earlier one. Without a coupon the map is empty, not null.
	 */
	public static HashMap<Long, ActivityProductAttrPromotion> getNeedGiftProducts(
			ActivityList coupon) {
		HashMap<Long, ActivityProductAttrPromotion> needGiftProds = new HashMap<Long, ActivityProductAttrPromotion>();
		if (coupon != null
				&& Assert.listAssert(coupon.activityProductPromotionList)) {
			for (ActivityProductPromotion promotionProduct : coupon.activityProductPromotionList) {
				for (ActivityProductAttrPromotion productAttr : promotionProduct.productAttrPromotions) {
					if (productAttr.type == 3) {
						needGiftProds.put(productAttr.productAttrId,
								productAttr);
					}
				}
			}
			return needGiftProds;
		} else {
			return needGiftProds;
		}

	}

	/*
	 * 订单中的产品id列表
	 */
	public static ArrayList<Long> getHasedProds(ArrayList<TerminalProduct> products){
		// There is one id per product line in list order, and duplicates are kept.
		ArrayList<Long> prods = new ArrayList<Long>();
		for ( TerminalProduct product : products){
			Long productAttrId = Long.parseLong(product.getProductAttrId());
			prods.add(productAttrId);
		}
		
		return prods;
	}

	/**
	 * 赠送赠品
	 * 
	 * @param existsGifts
	 *            本地存在的赠品列表
	 * @param matchedGifts
	 *            订单中需要的赠品列表
	 * @param productAttrIds
	 *            产品 id
	 */
	public static void giveGift(ArrayList<Gift> existsGifts,
			ArrayList<Gift> matchedGifts, Long... productAttrIds) {
		// A gift is added once for each id it equals, so repeated ids add the same gift
		// repeatedly. Gifts that match nothing keep whatever isMatched value they had.
		for (Gift gift : existsGifts) {
			Log.d(TAG, "已有赠品: " + gift.name + " productAttrId "
					+ gift.productAttrId);

			for (Long productAttrId : productAttrIds) {
				if (gift.productAttrId == productAttrId.longValue()) // 赠品列表匹配当前productAttrId
															// 存在
				{
					gift.isMatched = true;
					Log.d(TAG, "****赠送赠品  " + gift.name + " productAttrId "
							+ productAttrId);
					matchedGifts.add(gift);
				}
			}

		}
	}

	public static void ordersCatesBypromotionStock(
			ArrayList<TerminalOrder> orders) {
		for (TerminalOrder order : orders) {
			// Each order's product list is replaced by the merged and stock-split list.
			ArrayList<TerminalProduct> actProds = promotionProdsCates(
					order.getProducts(), order.getCoupon());
			order.setProducts(actProds);
		}
	}

	public static ArrayList<TerminalProduct> promotionProdsCates(
			ArrayList<TerminalProduct> products, ActivityList coupon) {

		/** 消除重复 */
		ArrayList<TerminalProduct> mergedProducts = productsMerge(products);
		// Merging comes first, so the combined quantity of a productAttrId is what gets compared
		// with its stock.
		HashMap<String, HashMap<String, Object>> numsLimit = promotionProdsNumLimit(coupon);
		if (Assert.mapAssert(numsLimit)) {
			ArrayList<TerminalProduct> actProducts = new ArrayList<TerminalProduct>();

			int length = mergedProducts.size();

			for (int i = 0; i < length; i++) {
				TerminalProduct product = mergedProducts.get(i);

				if (numsLimit.containsKey(product.getProductAttrId())) {
					// The Integer and Float casts depend on the boxed types that
					// promotionProdsNumLimit stored under "stock" and "price".
					int stock = (Integer) numsLimit.get(product
							.getProductAttrId()).get("stock");
					int productNum = product.getNum();

					// With num 5 and stock 3, this gives 3 at the promotion price plus 2 at
					// getOriginPrice. With num 3 and stock 3, the line is kept unchanged at its
					// current price. With stock 0 and num 2, a promotion line of 0 is added next
					// to an original-price line of 2.
					if (productNum > stock) {
						Log.d(TAG, "*****-----> 库存限制 "
								+ product.getProductName() + " 已有 "
								+ productNum + " 份" + " 库存 " + stock + "份");
						int stockNum = stock;
						int originNum = productNum - stock;

						// 超出库存的部分按原价拆分成单独的商品
						float promotionPrice = (Float) numsLimit.get(product
								.getProductAttrId()).get("price");

						// Both new lines are built from the same product with the TerminalProduct
						// copy constructor, and only price and num are then set on each.
						TerminalProduct promotionProduct = new TerminalProduct(
								product);
						promotionProduct.setPrice(promotionPrice);
						promotionProduct.setNum(stockNum);

						TerminalProduct originProduct = new TerminalProduct(
								product);
						originProduct.setNum(originNum);
						originProduct.setPrice(originProduct.getOriginPrice());

						actProducts.add(promotionProduct);
						actProducts.add(originProduct);

					} else {
						actProducts.add(product);
					}

				} else {
					actProducts.add(product);
				}

			}

			Log.d(TAG, "origin size " + mergedProducts.size() + " acture size "
					+ actProducts.size());
			mergedProducts = actProducts;

			return mergedProducts;

		} else {

			// Without limits, only the merging is applied.
			return mergedProducts;
		}

	}

	/**
	 * 合并productAttrId 相同的商品
	 * 
	 * @param products
	 */
	private static ArrayList<TerminalProduct> productsMerge(
			ArrayList<TerminalProduct> products) {

		// The first line seen for each productAttrId is kept, and its num is raised in place, so
		// input objects are modified: lines "7"×2 and "7"×3 become the first object with num 5.
		// The output follows HashMap iteration order, not input order.
		HashMap<String, TerminalProduct> prodMap = new HashMap<String, TerminalProduct>();
		for (TerminalProduct product : products) {
			String productAttrId = product.getProductAttrId();
			if (prodMap.containsKey(productAttrId)) {
				prodMap.get(productAttrId).setNum(
						prodMap.get(productAttrId).getNum() + product.getNum());

			} else {
				prodMap.put(productAttrId, product);
			}
		}

		ArrayList<TerminalProduct> mergedProds = new ArrayList<TerminalProduct>();
		for (Map.Entry<String, TerminalProduct> entry : prodMap.entrySet()) {
			mergedProds.add(entry.getValue());
		}

		return mergedProds;
	}

	/**
	 * 获得 activity 中商品数量限制
	 * 
	 * @param coupon
	 * @return
	 */
	private static HashMap<String, HashMap<String, Object>> promotionProdsNumLimit(
			ActivityList coupon) {

		HashMap<String, HashMap<String, Object>> numsLimit;
		if (coupon != null
				&& Assert.listAssert(coupon.activityProductPromotionList)) {
			numsLimit = new HashMap<String, HashMap<String, Object>>();

			for (ActivityProductPromotion productAct : coupon.activityProductPromotionList) {
				for (ActivityProductAttrPromotion productAttrAct : productAct.productAttrPromotions) {
					// Only stocked (isStock 1) type-1 entries limit quantity. The key is the id as
					// a string so it matches getProductAttrId, and later duplicates overwrite.
					if (productAttrAct.isStock == 1 && productAttrAct.type == 1) {

						String productAttrId = productAttrAct.productAttrId
								+ "";
						int stock = productAttrAct.stock;

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("stock", stock);
						map.put("price", productAttrAct.typeValue);

						numsLimit.put(productAttrId, map);

					}

				}
			}

		} else {
			// A null result means no coupon or no usable promotion list, and callers check it
			// before use.
			numsLimit = null;
		}
		return numsLimit;
	}
}
