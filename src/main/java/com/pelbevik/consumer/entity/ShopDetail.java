/*
 * Plain bean for one shop's detail view: every field is private and reached only through a getter
 * and setter, and nothing is derived or checked. Unlike Shop it is not Serializable. It keeps the
 * starting amount, distance, collected count, comment count and sale amount as display Strings,
 * and it holds freePost and cutPost as ints with the same defaults 0 and 6. The delivery methods
 * are typed as List, so a Shop's ArrayList can be passed straight to setDeliveryMethods, while the
 * reverse needs a copy or a cast.
 */
package com.pelbevik.consumer.entity;

import java.util.List;

public class ShopDetail {
	private int shopId;
	private String shopName;
	private String logo;
	private String deliveryBeginMoney;
	private int deliveryMethodType;
	private String shopAnounce;
	private String distance;
	private String collectedNum;
	private String commentsAmount;
	private String saleAmount;
	private List<DeliveryMethord> deliveryMethods;
	private int freePost = 0;
	private int cutPost = 6;
	
	public int getDeliveryMethodType() {
		return deliveryMethodType;
	}

	public void setDeliveryMethodType(int deliveryMethodType) {
		this.deliveryMethodType = deliveryMethodType;
	}

	public String getDeliveryBeginMoney() {
		return deliveryBeginMoney;
	}

	public void setDeliveryBeginMoney(String deliveryBeginMoney) {
		this.deliveryBeginMoney = deliveryBeginMoney;
	}

	public int getFreePost() {
		return freePost;
	}

	public void setFreePost(int freePost) {
		this.freePost = freePost;
	}

	public int getCutPost() {
		return cutPost;
	}

	public void setCutPost(int cutPost) {
		this.cutPost = cutPost;
	}

	public String getSaleAmount() {
		return saleAmount;
	}

	public void setSaleAmount(String saleAmount) {
		this.saleAmount = saleAmount;
	}

	public String getCommentsAmount() {
		return commentsAmount;
	}

	public void setCommentsAmount(String commentsAmount) {
		this.commentsAmount = commentsAmount;
	}

	public String getCollectedNum() {
		return collectedNum;
	}

	public void setCollectedNum(String collectedNum) {
		this.collectedNum = collectedNum;
	}

	public List<DeliveryMethord> getDeliveryMethods() {
		return deliveryMethods;
	}

	/**
	 * Keeps the given list reference as is, so later changes to that list appear here; null is
	 * stored as given.
	 */
	public void setDeliveryMethods(List<DeliveryMethord> deliveryMethods) {
		this.deliveryMethods = deliveryMethods;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getShopAnounce() {
		return shopAnounce;
	}

	public void setShopAnounce(String shopAnounce) {
		this.shopAnounce = shopAnounce;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

}
