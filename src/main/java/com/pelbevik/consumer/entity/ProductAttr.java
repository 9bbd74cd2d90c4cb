/*
 * Holds one purchasable variant of a product: prices, promotion window, flavor and spec, stock
 * counts, and the buyer's chosen quantity and selection state. The fields are public and most also
 * have accessors, but stock, promotionStock and giftStock have none. dictOne, dictTwo and
 * giftStock carry the @Ignore annotation.
 */
package com.pelbevik.consumer.entity;

import com.pelbevik.consumer.db.annotation.Ignore;

import java.io.Serializable;

public class ProductAttr implements Serializable {
	/**
	 * 商品ID
	 */
	public long productId;
	/**
	 * 商品属性ID
	 */
	public long productAttrId;

	/**
	 * 商品原单价
	 */
	public float price;

	/**
	 * 单个打包费
	 */
	public float packCost;

	/**
	 * 商品图片地址
	 */
	public String imageUrl;
	/**
	 * 优惠价格
	 */
	public float promotionPrice;
	/**
	 * 优惠结束时间
	 */
	public String promotionEndDate;

	/**
	 * 优惠开始时间
	 */
	public String promotionStartDate;

	/**
	 * 是否促销
	 */
	public int extIsCuxiao = 0;

	/**
	 * 商品规格
	 */
	public String spec;

	/**
	 * 商品口味
	 */
	public String flavor;

	/**
	 * 口味枚举id
	 */
	@Ignore
	public ProductAttrDict dictOne;

	/**
	 * 规格枚举Id
	 */
	@Ignore
	public ProductAttrDict dictTwo;

	/**
	 * 用户选择购买的数量
	 */
	public int purchaseNum = 1;

	/**
	 * 商品库存数量
	 */
	public int stock;
	/**
	 * 促销库存数量
	 */
	public int promotionStock;
	/**
	 * 是否被选中(1.选中 0.不选)
	 */
	public int isSelected = 1;

	/**
	 * 赠品的数量
	 */
	 @Ignore
	 public int giftStock;
	 
	 //商品名称
	  public String productName;

	  //商铺Id
	  public String shopId ;

	  /**
	   * Store id is kept as text here, unlike the int shopId in CouponDistrict.
	   */
	  public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * 1 means selected and 0 means not selected; the field starts at 1, so a new variant starts
	 * selected.
	 */
	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Primitive overload: a long argument picks this one, while a Long argument picks the boxed
	 * overload below.
	 */
	public void setProductAttrId(long productAttrId) {
		this.productAttrId = productAttrId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	/**
	 * Boxes the primitive field, so it never returns null.
	 */
	public Long getProductAttrId() {
		return productAttrId;
	}

	/**
	 * Unboxes the argument, so passing null throws NullPointerException.
	 */
	public void setProductAttrId(Long productAttrId) {
		this.productAttrId = productAttrId;
	}

	public Long getProductId() {
		return productId;
	}

	/**
	 * Passing null also throws NullPointerException here when the argument is unboxed.
	 */
	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getPackCost() {
		return packCost;
	}

	public void setPackCost(float packCost) {
		this.packCost = packCost;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public float getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(float promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	/**
	 * Start and end dates are kept as text in whatever format the caller supplies.
	 */
	public String getPromotionStartDate() {
		return promotionStartDate;
	}

	public void setPromotionStartDate(String promotionStartDate) {
		this.promotionStartDate = promotionStartDate;
	}

	public String getPromotionEndDate() {
		return promotionEndDate;
	}

	public void setPromotionEndDate(String promotionEndDate) {
		this.promotionEndDate = promotionEndDate;
	}

	/**
	 * Starts at 0 for a new object.
	 */
	public int getExtIsCuxiao() {
		return extIsCuxiao;
	}

	public void setExtIsCuxiao(int extIsCuxiao) {
		this.extIsCuxiao = extIsCuxiao;
	}

	public ProductAttrDict getDictOne() {
		return dictOne;
	}

	public void setDictOne(ProductAttrDict dictOne) {
		this.dictOne = dictOne;
	}

	public ProductAttrDict getDictTwo() {
		return dictTwo;
	}

	public void setDictTwo(ProductAttrDict dictTwo) {
		this.dictTwo = dictTwo;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getFlavor() {
		return flavor;
	}

	public void setFlavor(String flavor) {
		this.flavor = flavor;
	}

	/**
	 * Starts at 1 for a new object; the setter accepts any value without checks.
	 */
	public int getPurchaseNum() {
		return purchaseNum;
	}

	public void setPurchaseNum(int purchaseNum) {
		this.purchaseNum = purchaseNum;
	}

}
