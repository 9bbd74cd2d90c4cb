package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

/**
 * Both 1 and 2 in state mean valid, so a validity check that tests for 1 alone misses one of them.
 */
public class ActivityIntro implements Serializable {

    /**
     * 当区域活动有效时，该标识才有效
     * 当用户申请基于区域的套餐时，是需要用户参与该活动，该标识符才有效。
     * 当该标识符有效时，可以构造activity字段
     * 4:限时折扣 购满减
     * 5:赠品套餐
     * 6:spa超值折扣
     * 7:限时免费
     * 8:免费领券
     * 9:您的专区赠送您
     * 10:满一千KG即可免配送费
     * 11:订单优惠
     */
    public int type;
    public String activityName;
    /**
     * 0:不限
     * 活动所对应的城市，只有该区域有效时才有用，
     */
    public int cityId;
    public int activityId;
    /**
     * 0:无效
     * 1:有效
     * 2:有效
     */
    public int state;
    public String activityDesc;
    /**
     * 0:不可删除
     * 1:可删除
     */
    public int isDeleted;
    /**
     * 排序
     */
    public int sortIndex;
    /**
     * Start and end times are raw strings; parse them before comparing.
     */
    public String startTime;
    public String  endTime;
}
