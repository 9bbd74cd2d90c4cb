/*
 * Read-only holder of a product id and its text-and-picture article, with getters and no setters.
 */
package com.pelbevik.consumer.entity;

/**
 * 商品详情接口中的商品(只取详情页需要的部分)
 */
public class ProductDetail {
	private long productId;
	// 图文详情
	private String article;

	public long getProductId() {
		return productId;
	}

	public String getArticle() {
		return article;
	}
}
