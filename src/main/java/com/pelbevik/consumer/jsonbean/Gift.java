/*
 * A gift item identified by productId and productAttrId, with image, name, two property names,
 * stock and an isMatched flag.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

/**
 * 赠品
 */
public class Gift implements Serializable {
    public boolean isMatched;
    public long productId;
    public long productAttrId;
    public String img;
    /**
     * 商品的名字，商品上的赠品
     */
    public String name;
    public String propertyOneName;
    public String propertyTwoName;
    /**
     * 库存量
     */
    public int stock;



}
