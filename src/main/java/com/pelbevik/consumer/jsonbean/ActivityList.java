/*
 * Groups one shop's promotion data, keyed by shopId: product promotions, a filter, a shop-wide
 * promotion and gifts.
 */
package com.pelbevik.consumer.jsonbean;

import com.pelbevik.consumer.db.annotation.Ignore;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityList implements Serializable {

    @Ignore
    public ArrayList<ActivityProductPromotion> activityProductPromotionList;
    @Ignore
    public ActivityPromotionFilter activityPromotionFilter;
    @Ignore
    public ActivityShopPromotion activityShopPromotion;
    @Ignore
    public ArrayList<Gift> giftsList;
    /**
     * shopId is the only field without the Ignore marker.
     */
    public int shopId;
}
