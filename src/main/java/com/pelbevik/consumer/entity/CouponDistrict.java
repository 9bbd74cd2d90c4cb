/*
 * Holds one store's coupon promotion area: the promotion text, the store's id, name, logo and
 * notice, and the list of discounted products. Each value is read and written through a plain
 * getter and setter.
 */
package com.pelbevik.consumer.entity;

import java.util.LinkedList;

/**
 * @description: 优惠卷优惠商品区域实体
 */
public class CouponDistrict{
	private String promotionInfo;//优惠卷相关优惠信息
	private int shopId;//门店id
	private LinkedList<ProductList> productList;//优惠区商品集合
	private String shopLogo;//优惠展示的门店logo
	private String shopAnounce;//优惠展示的门店公告
	private String shopName;//门店名称

	public String getPromotionInfo() {
		return promotionInfo;
	}

	public void setPromotionInfo(String promotionInfo) {
		this.promotionInfo = promotionInfo;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	/**
	 * Returns the stored list object itself, so changes made by the caller show up here.
	 */
	public LinkedList<ProductList> getProductList() {
		return productList;
	}

	/**
	 * Keeps the given list object without copying it; the LinkedList holds the products in
	 * insertion order.
	 */
	public void setProductList(LinkedList<ProductList> productList) {
		this.productList = productList;
	}

	public String getShopLogo() {
		return shopLogo;
	}

	public void setShopLogo(String shopLogo) {
		this.shopLogo = shopLogo;
	}

	public String getShopAnounce() {
		return shopAnounce;
	}

	public void setShopAnounce(String shopAnounce) {
		this.shopAnounce = shopAnounce;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
}
