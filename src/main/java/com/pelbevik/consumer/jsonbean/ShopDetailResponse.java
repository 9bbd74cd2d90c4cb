/*
 * Serializable holder for an error code, a message, one Shop, a list of ProductType and a list of
 * Product.
 */
package com.pelbevik.consumer.jsonbean;

import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductType;
import com.pelbevik.consumer.entity.Shop;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fields are public and unvalidated, so any list may be null when it was never filled.
 */
public class ShopDetailResponse implements Serializable {

	public int errorCode;
	public String msg;
	public Shop shop;
	public ArrayList<ProductType> shopProdTypeList;
	public ArrayList<Product> tuijianProdList;

}
