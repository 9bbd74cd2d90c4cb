/*
 * Holds one product attribute's id, prices, pack cost, stock and status, all as primitives, so
 * unset values read 0 rather than null.
 */
package com.pelbevik.consumer.jsonbean;

public class ProductAndPriceBean {

	private long productAttrId; // 商品属性id

	private float promotionPrice; // 商品促销价
	/**
	 * sotreNum is a separate field from storeNum below, each with its own getter and setter, so
	 * writing one leaves the other unchanged.
	 */
	private int sotreNum;

	/**
	 * Both prices are plain floats with no check between them, so nothing here keeps
	 * promotionPrice at or below originPrice.
	 */
	private float originPrice; // 商品价格


	private float packCost; // 包装费用
	private int storeNum; // 库存
	private int prodStatus; // 商品状态

	public int getSotreNum() {
		return sotreNum;
	}

	public void setSotreNum(int sotreNum) {
		this.sotreNum = sotreNum;
	}

	public long getProductAttrId() {
		return productAttrId;
	}

	public void setProductAttrId(long productAttrId) {
		this.productAttrId = productAttrId;
	}

	public float getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(float promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public float getOriginPrice() {
		return originPrice;
	}

	public void setOriginPrice(float originPrice) {
		this.originPrice = originPrice;
	}

	public float getPackCost() {
		return packCost;
	}

	public void setPackCost(float packCost) {
		this.packCost = packCost;
	}

	public int getStoreNum() {
		return storeNum;
	}

	public void setStoreNum(int storeNum) {
		this.storeNum = storeNum;
	}

	public int getProdStatus() {
		return prodStatus;
	}

	public void setProdStatus(int prodStatus) {
		this.prodStatus = prodStatus;
	}

}
