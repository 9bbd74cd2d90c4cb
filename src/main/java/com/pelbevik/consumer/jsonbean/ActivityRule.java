package com.pelbevik.consumer.jsonbean;

import com.pelbevik.consumer.db.annotation.Ignore;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityRule implements Serializable {

    /**
     * 相当于筛选条件
     * 1:购商品
     * 2:满订单 满总份
     * 3:满订单 满商品总数量(购买整箱不折算为份)
     * 4:满订单 满金额
     * 5:该求含每日app form3.0
     * 6:该求含每日app form6.0
     */
    public int type;
    /**
     * A rule holds ids for both parent kinds, ActivityPromotionFilter and ActivityShopPromotion,
     * since both carry a ruleList.
     */
    public int activityPromotionFilterId;
    /**
     * 最初的值
     */
    public float initAmount;
    public int activityShopPromotionId;
    public int ruleId;

    /**
     * 对应于该表：ActivityRuleItem
     * <p/>
     * 拓展条件
     */
    @Ignore
    public ArrayList<ActivityRuleItem> ruleItems;

    public ActivityRule() {

    }
}
