package com.pelbevik.consumer.entity;

import java.io.Serializable;

/**
 * Prices, pack cost and stock are strings here, unlike the float and int fields in ProductAttr, so
 * parse them before doing arithmetic.
 */
public class PriceDownAttr implements Serializable{
	private String packCost;// 打包费
	private String price;// 原价
	/**
	 * This is held as an int, not a boolean.
	 */
	private int extIsCuxiao;//是否促销
	private long productAttrId;
	private long productId;
	private String promotionPrice;
	private String stock;
	/**
	 * @return the productAttrId
	 */
	public long getProductAttrId() {
		return productAttrId;
	}
	/**
	 * @param productAttrId the productAttrId to set
	 */
	public void setProductAttrId(long productAttrId) {
		this.productAttrId = productAttrId;
	}
	/**
	 * @return the promotionPrice
	 */
	public String getPromotionPrice() {
		return promotionPrice;
	}
	/**
	 * @param promotionPrice the promotionPrice to set
	 */
	public void setPromotionPrice(String promotionPrice) {
		this.promotionPrice = promotionPrice;
	}
	/**
	 * @return the extIsCuxiao
	 */
	public int getExtIsCuxiao() {
		return extIsCuxiao;
	}
	/**
	 * @param extIsCuxiao the extIsCuxiao to set
	 */
	public void setExtIsCuxiao(int extIsCuxiao) {
		this.extIsCuxiao = extIsCuxiao;
	}
	/**
	 * @return the stock
	 */
	public String getStock() {
		return stock;
	}
	/**
	 * @param stock the stock to set
	 */
	public void setStock(String stock) {
		this.stock = stock;
	}
	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}
	/**
	 * @param price the price to set
	 */
	public void setPrice(String price) {
		this.price = price;
	}
	/**
	 * @return the packCost
	 */
	public String getPackCost() {
		return packCost;
	}
	/**
	 * @param packCost the packCost to set
	 */
	public void setPackCost(String packCost) {
		this.packCost = packCost;
	}
	/**
	 * @return the productId
	 */
	public long getProductId() {
		return productId;
	}
	/**
	 * @param productId the productId to set
	 */
	public void setProductId(long productId) {
		this.productId = productId;
	}
	

}
