/*
 * Mutable record of one cart line for a shop, holding a count, a float price, the
 * flavour-plus-spec text and the product name. Nothing here checks or combines these values;
 * callers set and read each field on its own.
 */
package com.pelbevik.consumer.entity;

/**
 * 购物车中某店铺的一条消费记录
 */
public class ShopConsumation {
	private int number;
	private float price;
	// 口味+规格
	private String productDict;
	private String productName;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getProductDict() {
		return productDict;
	}

	public void setProductDict(String productDict) {
		this.productDict = productDict;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}
}
