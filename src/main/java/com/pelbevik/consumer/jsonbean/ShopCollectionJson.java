/*
 * Serializable wrapper whose only field, response, holds a ShopCollectionResponse.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

/**
 * 已关注店铺和商品
 * 
 */
public class ShopCollectionJson implements Serializable {

	public ShopCollectionResponse response;

}
