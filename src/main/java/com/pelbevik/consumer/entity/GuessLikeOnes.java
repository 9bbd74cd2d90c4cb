package com.pelbevik.consumer.entity;

import java.io.Serializable;

/**
 * The ids are boxed Long and may be null, while the prices are float and default to 0.
 */
public class GuessLikeOnes implements Serializable {
	/**
	 * 产品图片
	 */
	private String imageUrl;
	/**
	 * 商品ID
	 */
	private Long productId;
	/**
	 * 商品属性ID
	 */
	private Long productAttrId;
	/**
	 * 优惠价
	 */
	private float promotionPrice;
	/**
	 * 商品名称
	 */
	private String productName;
	/**
	* 原价
	*/
	private float originPrice;

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @param imageUrl
	 *            the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @return the productId
	 */
	public Long getProductId() {
		// This may return null, so unboxing to long without a check throws NullPointerException.
		return productId;
	}

	/**
	 * @param productId
	 *            the productId to set
	 */
	public void setProductId(Long productId) {
		this.productId = productId;
	}

	/**
	 * @return the productAttrId
	 */
	public Long getProductAttrId() {
		return productAttrId;
	}

	/**
	 * @param productAttrId
	 *            the productAttrId to set
	 */
	public void setProductAttrId(Long productAttrId) {
		this.productAttrId = productAttrId;
	}

	/**
	 * @return the promotionPrice
	 */
	public float getPromotionPrice() {
		return promotionPrice;
	}

	/**
	 * @param promotionPrice
	 *            the promotionPrice to set
	 */
	public void setPromotionPrice(float promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	/**
	 * The original price sits next to promotionPrice, and both are 0 when unset.
	 */
	public float getOriginPrice() {
		return originPrice;
	}

	public void setOriginPrice(float originPrice) {
		this.originPrice = originPrice;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}


}
