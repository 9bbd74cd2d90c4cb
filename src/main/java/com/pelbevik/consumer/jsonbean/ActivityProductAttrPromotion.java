package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class ActivityProductAttrPromotion implements Serializable {

    /**
     * 对应表：ActivityProductPromotion
     */
    public int productPromotionId;
    /**
     * 规格Id
     */
    public long productAttrId;
    /**
     * 0:不能在spa中使用
     * 1:可以在spa中使用
     */
    public int isStock;
    /**
     * Decides how typeValue and typeNumber are read; codes 24 and 25 are the per-portion
     * commission types described at typeNumber.
     */
    public int type;
    /**
     * 如果是赠品的话，该值无效
     * 如果是打折，就是折扣（10折）
     * 如果是现金返还值（元）
     * 如果是换购值（元）
     */
    public float typeValue;
    /**
     * 如果是赠品，对应的赠品
     */
    public String gift;
    public int productAttrPromotionId;
    /**
     * 赠送的级别
     * 赠送的级别(在系统赠送和赠品的时候，是必要的)
     * 如果是整箱赠送，就是订单赠送的箱数
     * 如果是赠件，就是赠件的数量
     * 像总份提成类型(24,25 24：总份提成打折 25：总份提成返现金)中的typeNumber表示的是返现或打折的份数
     */
    public int typeNumber;
    /**
     * 库存
     * < 0 :不支持
     * = 0 : 不限
     * > 0 : 有限
     */
    public int stock;

}
