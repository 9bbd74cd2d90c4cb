/*
 * Read-only holder of one discounted product's image URL and its original and promotional prices;
 * both prices are kept as strings, not numbers.
 */
package com.pelbevik.consumer.entity;

/**
 * 优惠专区店铺下的商品
 */
public class ProductList {
	private String imageUrl;
	// 原价
	private String originPrice;
	// 优惠价
	private String promotionPrice;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getOriginPrice() {
		return originPrice;
	}

	public String getPromotionPrice() {
		return promotionPrice;
	}
}
