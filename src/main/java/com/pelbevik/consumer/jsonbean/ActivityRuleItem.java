/*
 * One extra condition under an ActivityRule, joined by ruleId; typeValue is read according to the
 * parent rule's type.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class ActivityRuleItem implements Serializable {

    /**
     * 规则Id
     *
     */
    public int ruleId;
    /**
     * 满足条件，对于该参数，要根据Rule中的type来判断，不同活动，该参数有不同的含义
     */
    public float typeValue;
    public int type;
    public String gift;
    public int ruleItemId;
}
