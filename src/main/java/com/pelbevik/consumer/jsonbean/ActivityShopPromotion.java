/*
 * Describes a shop-wide promotion for an activity, with its time window, costOwner visibility,
 * state and the ActivityRule list that sets its conditions.
 */
package com.pelbevik.consumer.jsonbean;

import com.pelbevik.consumer.db.annotation.Ignore;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityShopPromotion implements Serializable {
    /**
     * 0:不可检查
     * 1:可以赠送
     */
    public int isSystem;
    /**
     * createId and lastUpdateId pair with createTime and lastUpdateTime, which, like startTime and
     * endTime, are unparsed strings.
     */
    public long createId;
    public long shopId;
    public String startTime;
    public String endTime;
    /**
     * 0:配送都能看到
     * 1:配送无法看到不在费用明细中体现
     */
    public int costOwner;
    public int sortIndex;
    /**
     * 活动Id
     */
    public long activityId;
    public long id;
    public String lastUpdateTime;
    /**
     * 1:可用
     * 2:可用
     * 0:不可用
     */
    public int state;
    public int isDeleted;
    /**
     * 对应于表：ActivityRule
     */
    @Ignore
    public ArrayList<ActivityRule> ruleList;
    public String createTime;
    public long lastUpdateId;
    /**
     * 适用的端口，支持哪些端口
     */
    public String appType;
}
