/*
 * Mutable bean that holds one shop's cart data through plain getters and setters, with no
 * validation or derived values. It stores the shop id and several int flags, the delivery method
 * id, type, fee and begin money, a phone string, an ActivityList and a list of ProductAndPriceBean
 * entries. Each setter stores the reference it is given, and each getter returns that same
 * reference, so a caller who edits the returned list changes this bean's state. The object fields
 * stay null until they are set, and the numeric fields stay 0.
 */
package com.pelbevik.consumer.jsonbean;

import java.util.ArrayList;

public class ShopCarBean {

	private ActivityList activityList;
	private int isInBusiness;
	private int shopId;
	private int isOutOfSide;
	private long deliveryMethodId;
	private int deliveryMethodType;
	private float deliveryFee;
	private float deliveryBeginMoney;
	private String deliveryPhone;
	private ArrayList<ProductAndPriceBean> productAndPrice;

	public ActivityList getActivityList() {
		return activityList;
	}

	public void setActivityList(ActivityList activityList) {
		this.activityList = activityList;
	}

	public int getIsInBusiness() {
		return isInBusiness;
	}

	public void setIsInBusiness(int isInBusiness) {
		this.isInBusiness = isInBusiness;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public int getIsOutOfSide() {
		return isOutOfSide;
	}

	public void setIsOutOfSide(int isOutOfSide) {
		this.isOutOfSide = isOutOfSide;
	}

	public long getDeliveryMethodId() {
		return deliveryMethodId;
	}

	public void setDeliveryMethodId(long deliveryMethodId) {
		this.deliveryMethodId = deliveryMethodId;
	}

	public int getDeliveryMethodType() {
		return deliveryMethodType;
	}

	public void setDeliveryMethodType(int deliveryMethodType) {
		this.deliveryMethodType = deliveryMethodType;
	}

	public float getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(float deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public float getDeliveryBeginMoney() {
		return deliveryBeginMoney;
	}

	public void setDeliveryBeginMoney(float deliveryBeginMoney) {
		this.deliveryBeginMoney = deliveryBeginMoney;
	}

	public String getDeliveryPhone() {
		return deliveryPhone;
	}

	public void setDeliveryPhone(String deliveryPhone) {
		this.deliveryPhone = deliveryPhone;
	}

	public ArrayList<ProductAndPriceBean> getProductAndPrice() {
		return productAndPrice;
	}

	public void setProductAndPrice(ArrayList<ProductAndPriceBean> productAndPrice) {
		this.productAndPrice = productAndPrice;
	}

}
