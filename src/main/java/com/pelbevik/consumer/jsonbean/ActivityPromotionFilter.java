/*
 * Describes an activity's promotion filter scoped by marketCircleId and shopAreaId. It ties its
 * ActivityIntro to the ActivityRule list whose conditions must all hold.
 */
package com.pelbevik.consumer.jsonbean;

import com.pelbevik.consumer.db.annotation.Ignore;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityPromotionFilter implements Serializable {

    /**
     * 0:配送都能看到
     * 1:配送无法看到,不在费用明细中体现
     */
    public int costOwner;
    /**
     * id is separate from activityId, and ActivityRule refers back to it through
     * activityPromotionFilterId.
     */
    public int id;
    /**
     * 活动排名，对于相同活动的优惠，只能有一个优惠体现
     */
    public int sortIndex;
    public int marketCircleId;
    public int shopAreaId;

    /**
     * 顶级满足表，用于满足所有的条件
     * 对应于ActivityRule
     */
    @Ignore
    public ArrayList<ActivityRule> ruleList;

    /**
     * 适用的端口，支持哪些端口
     */
    public String appType;
    @Ignore
    public ActivityIntro activity;
    /**
     * 活动Id
     */
    public int activityId;
}
