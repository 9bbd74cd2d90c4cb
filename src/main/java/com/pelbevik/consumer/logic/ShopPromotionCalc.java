/*
 * Computes a shop promotion for an order amount: finds the highest threshold rule the amount
 * reaches, applies its reduce and discount items to the price, and turns its gift items into gift
 * order lines. The constructor copies the shop's rules and indexes the available gifts by
 * productAttrId; getFinalPrice and getMatchGift both rely on getPromotionRule. matchList and
 * matchGifts are reused, so the list returned by getMatchGift is cleared and refilled by the next
 * call.
 */
package com.pelbevik.consumer.logic;

import com.google.gson.Gson;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.jsonbean.ActivityRule;
import com.pelbevik.consumer.jsonbean.ActivityRuleItem;
import com.pelbevik.consumer.jsonbean.ActivityShopPromotion;
import com.pelbevik.consumer.jsonbean.Gift;
import com.pelbevik.consumer.utils.L;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ShopPromotionCalc {

    private static final String TAG = ShopPromotionCalc.class.getSimpleName();
    private ArrayList<ActivityRule> activityRules = new ArrayList<>();
    private ArrayList<ActivityRule> matchList = new ArrayList<>();
    private HashMap<String, Gift> giftMap = new HashMap<>();
    private ArrayList<Gift> giftsList;
    private ArrayList<ProductAttr> matchGifts = new ArrayList<>();
    /**
     * Source of the rules, read once in the constructor.
     */
    private ActivityShopPromotion shopPromotion;

    public ShopPromotionCalc(ActivityShopPromotion shopPromotion, ArrayList<Gift> giftsList) {
        this.shopPromotion = shopPromotion;
        this.giftsList = giftsList;
        getShopRules();
    }

    private void getShopRules() {
        activityRules.clear();
        if (shopPromotion != null && shopPromotion.ruleList != null && shopPromotion.ruleList.size() > 0) {
            activityRules.addAll(shopPromotion.ruleList);
        }

        if (giftsList != null && giftsList.size() > 0) {
            for (Gift gift : giftsList) {
                // Gifts are keyed by productAttrId as a string so the comma-separated ids in a
                // rule item can be looked up directly.
                giftMap.put(new StringBuilder(String.valueOf(gift.productAttrId)).toString(), gift);
            }
        }

        // Only logs each rule; type 1 is a fixed reduction, 2 a percentage discount and 4 a gift.
        for (ActivityRule rule : activityRules) {
            for (ActivityRuleItem ruleItem : rule.ruleItems) {
                int type = ruleItem.type;
                if (type == 1) { // 满减
                    L.d(TAG, "满" + rule.initAmount + "减" + ruleItem.typeValue);
                } else if (type == 2) { // 满折
                    L.d(TAG, "满" + rule.initAmount + "打" + ruleItem.typeValue + "折");
                } else if (type == 4) { // 满赠
                    L.d(TAG, "满" + rule.initAmount + "赠" + ruleItem.gift);
                }
            }
        }
        L.d(TAG, "店铺促销赠品列表--->" + new Gson().toJson(giftsList));
    }

    /**
     * Example with a matched rule holding a type 1 item of 10 and a type 2 item of 90: price 120
     * gives a reduction of 10 and a discount of 120 - 120*90/100 = 12, so the result is 98.0. Each
     * discount is taken from the original price, not from the price after reductions.
     */
    public double getFinalPrice(double price) {
        L.d(TAG, "price-->" + price);
        ActivityRule rule = getPromotionRule(price);
        double finalPrice = price;
        double cutPriceForFullReduce = 0;
        double cutPriceForFullDiscount = 0;
        if (rule != null) {
            for (ActivityRuleItem ruleItem : rule.ruleItems) {
                if (ruleItem.type == 1) { // 满减
                    cutPriceForFullReduce += ruleItem.typeValue;
                } else if (ruleItem.type == 2) { // 满折
                    // Dividing by 1 only rounds the discount amount to two decimals half up.
                    cutPriceForFullDiscount += div((price - price * ruleItem.typeValue / 100.0), 1, 2);
                }
            }
            L.d(TAG, "price-->" + price);
            L.d(TAG, "cutPriceForFullReduce-->" + cutPriceForFullReduce);
            L.d(TAG, "cutPriceForFullDiscount-->" + cutPriceForFullDiscount);
            finalPrice = price - cutPriceForFullReduce - cutPriceForFullDiscount;
        }

        L.d(TAG, "finalPrice-->" + getPriceRoundUp(finalPrice));
        return getPriceRoundUp(finalPrice);
    }

    /**
     * Keeps the rules whose threshold the price reaches, sorts them from highest threshold down
     * and returns the first, or null when none match. Collections.sort is stable, so with equal
     * thresholds the earlier rule in ruleList wins.
     */
    public ActivityRule getPromotionRule(double price) {
        ActivityRule rule = null;
        if (activityRules != null && activityRules.size() > 0) {
            matchList.clear();
            for (ActivityRule r : activityRules) {
                if (price >= r.initAmount) {
                    matchList.add(r);
                }
            }

            Collections.sort(matchList, new PromotionAmountComparator());
            L.d(TAG, "matchList--->" + new Gson().toJson(matchList));
            if (matchList != null && matchList.size() > 0) {
                rule = matchList.get(0);
            }
        }
        return rule;
    }

    /**
     * 促销门槛金额比较器，按门槛金额从高到低排序
     */
    private class PromotionAmountComparator implements Comparator<ActivityRule> {
        @Override
        public int compare(ActivityRule lhs, ActivityRule rhs) {
            float lv = lhs.initAmount;
            float rv = rhs.initAmount;
            // Arguments are swapped so higher thresholds sort first.
            return Float.compare(rv, lv);
        }
    }

    /**
     * Uses the same rule choice as getFinalPrice. Ids with no entry in giftMap are skipped, and
     * each found gift becomes a line with quantity 1.
     */
    public ArrayList<ProductAttr> getMatchGift(double showSum) {
        matchGifts.clear();
        ActivityRule rule = getPromotionRule(showSum);
        if (rule != null) {
            for (ActivityRuleItem ruleItem : rule.ruleItems) {
                if (ruleItem.type == 4) {
                    String[] giftIds = ruleItem.gift.split(",");
                    for (String id : giftIds) {
                        Gift gift = giftMap.get(id);
                        if (gift != null) {
                            ProductAttr attr = new ProductAttr();
                            L.d(TAG, "gift--->" + new Gson().toJson(gift));
                            attr.productAttrId = gift.productAttrId;
                            attr.productId = gift.productId;
                            attr.giftStock = gift.stock;
                            attr.productName = "【赠品】" + gift.name;
                            attr.imageUrl = gift.img;
                            attr.spec = gift.propertyOneName;
                            attr.flavor = gift.propertyTwoName;
                            attr.purchaseNum = 1;
                            matchGifts.add(attr);
                        }
                    }
                }
            }
        }
        L.d(TAG, "matchGifts--->" + new Gson().toJson(matchGifts));
        return matchGifts;
    }

    /**
     * 两位小数四舍五入后，再向下取整到一位小数
     */
    public static double getPriceRoundUp(double price) {
        String priceStr = new StringBuilder(String.valueOf(price)).toString();
        if (priceStr.indexOf(".") != -1) {
            String priceStr1 = priceStr.substring(priceStr.indexOf(".") + 1);
            if (priceStr1.length() > 1) {
                return new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_FLOOR)
                        .doubleValue();
            }
        }
        return price;
    }

    // 精确除法运算
    private double div(double v1, double v2, int scale) {
        // Going through Double.toString makes BigDecimal use the shortest decimal form, such as
        // 0.1, instead of the exact binary value of the double.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
