/*
 * Describes one delivery option of a store, with the fee, minimum order amount, maximum distance,
 * id and contact phone kept as strings and the method type kept as an int. All values are read and
 * written through plain accessors.
 */
package com.pelbevik.consumer.entity;

import java.io.Serializable;

/**
 * 送货方式实体
 */
public class DeliveryMethord implements Serializable {
	/**
	 * Fee, minimum order and distance are kept as text, so callers must parse them before doing
	 * arithmetic.
	 */
	private String deliveryFee;//配送费
	private String beginMoney;//订单起送价格
	private String deliveryMaxDistance;//配送最大距离
	private String deliveryMethodId;//配送方式ID
	private String deliveryPhone;//联系电话
	/**
	 * Stays 0 until set.
	 */
	private int deliveryMethodType;//配送方式类型
	
	
	public String getDeliveryFee() {
		return deliveryFee;
	}
	public void setDeliveryFee(String deliveryFee) {
		this.deliveryFee = deliveryFee;
	}
	public int getDeliveryMethodType() {
		return deliveryMethodType;
	}
	public void setDeliveryMethodType(int deliveryMethodType) {
		this.deliveryMethodType = deliveryMethodType;
	}
	public String getBeginMoney() {
		return beginMoney;
	}
	public void setBeginMoney(String beginMoney) {
		this.beginMoney = beginMoney;
	}
	public String getDeliveryMaxDistance() {
		return deliveryMaxDistance;
	}
	public void setDeliveryMaxDistance(String deliveryMaxDistance) {
		this.deliveryMaxDistance = deliveryMaxDistance;
	}
	public String getDeliveryMethodId() {
		return deliveryMethodId;
	}
	public void setDeliveryMethodId(String deliveryMethodId) {
		this.deliveryMethodId = deliveryMethodId;
	}
	public String getDeliveryPhone() {
		return deliveryPhone;
	}
	public void setDeliveryPhone(String deliveryPhone) {
		this.deliveryPhone = deliveryPhone;
	}
	
	

}
