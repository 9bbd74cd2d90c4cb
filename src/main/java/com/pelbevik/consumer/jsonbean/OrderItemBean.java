/*
 * Serializable, read-only line of an order. It holds the product and attribute ids, the name and
 * image, the original price as a float, the item count, the gift flag, and the spec and flavour
 * texts.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

/**
 * 订单中的一件商品
 */
public class OrderItemBean implements Serializable {

	private long productId;

	private long productAttrId;

	private String productName;

	private String prodImg;

	private float originPrice;

	private int itemCount;

	/**
	 * Stored as an int, not a boolean, so readers compare it with 1.
	 */
	private int isGift;//是否赠品 1为赠品

	private String dictOne;//规格

	private String dictTwo;//口味

	public long getProductId() {
		return productId;
	}

	public long getProductAttrId() {
		return productAttrId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProdImg() {
		return prodImg;
	}

	public float getOriginPrice() {
		return originPrice;
	}

	public int getItemCount() {
		return itemCount;
	}

	public int getIsGift() {
		return isGift;
	}

	public String getDictOne() {
		return dictOne;
	}

	public String getDictTwo() {
		return dictTwo;
	}
}
