/*
 * Describes one product's promotion within an activity, linking activityId to productId and
 * shopId. The attribute-level list productAttrPromotions holds the discount type and values.
 */
package com.pelbevik.consumer.jsonbean;

import com.pelbevik.consumer.db.annotation.Ignore;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityProductPromotion implements Serializable {

    /**
     * 如果该标识为1，就是系统赠送，不在费用明细中体现
     */
    public int isSystem;
    /**
     * 活动Id
     */
    public int activityId;
    /**
     * Start and end times are raw strings, and nothing here parses or checks them.
     */
    public String startTime;
    public String endTime;
    /**
     * 哪一方承担费用
     */
    public int costOwner;
    public int sortIndex;
    public int activityProductPromotionId;
    public int state;
    /**
     * 对应于shopProduct的productId
     */
    public long productId;
    public int shopId;
    /**
     * 适用的端口，支持哪些端口
     */
    public String appType;


    @Ignore
    public ArrayList<ActivityProductAttrPromotion> productAttrPromotions;
}
