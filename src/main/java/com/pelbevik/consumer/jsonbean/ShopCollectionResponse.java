/*
 * Serializable holder for an error code, a message, a Page and two lists, one of Shop and one of
 * Product entities.
 */
package com.pelbevik.consumer.jsonbean;

import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.Shop;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * All fields are public, and any that are never assigned stay null or 0.
 */
public class ShopCollectionResponse implements Serializable {

	public int errorCode;
	public String msg;
	public Page page;
	public ArrayList<Shop> handsetShopList;
	public ArrayList<Product> handsetProductList;

}
