/*
 * Serializable bean for one shop's chosen delivery method, used as TerminalOrder's deliveryMethod:
 * shop id, method id and type, fee, maximum distance, starting amount and phone, each behind a
 * plain getter and setter with no checks. Shop carries the same values under other names and
 * types, deliveryMaxDistance as a double and deliveryBeginMoney, so copying between them means
 * mapping each field by hand.
 */
package com.pelbevik.consumer.entity;

import java.io.Serializable;

public class TerminalDeliveryMethod implements Serializable {
	private int shopId;
	private long deliveryMethodId;
	private float deliveryFee;
	private int deliveryMethodType;
	/**
	 * A float, so a double distance from Shop needs a narrowing cast when copied in.
	 */
	private float deliveryMaxDitance;
	private float beginMoney;
	private String deliveryPhone;
	
	/**
	 * @return the deliveryMethodId
	 */
	public long getDeliveryMethodId() {
		return deliveryMethodId;
	}

	/**
	 * @param deliveryMethodId the deliveryMethodId to set
	 */
	public void setDeliveryMethodId(long deliveryMethodId) {
		this.deliveryMethodId = deliveryMethodId;
	}

	/**
	 * @return the deliveryMaxDitance
	 */
	public float getDeliveryMaxDitance() {
		return deliveryMaxDitance;
	}

	/**
	 * @param deliveryMaxDitance the deliveryMaxDitance to set
	 */
	public void setDeliveryMaxDitance(float deliveryMaxDitance) {
		this.deliveryMaxDitance = deliveryMaxDitance;
	}

	public float getBeginMoney() {
		return beginMoney;
	}

	public int getDeliveryMethodType() {
		return deliveryMethodType;
	}

	public float getDeliveryFee() {
		return deliveryFee;
	}

	public String getDeliveryPhone() {
		return deliveryPhone;
	}

	public void setDeliveryPhone(String deliveryPhone) {
		this.deliveryPhone = deliveryPhone;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public void setBeginMoney(float beginMoney) {
		this.beginMoney = beginMoney;
	}

	public void setDeliveryMethodType(int deliveryMethodType) {
		this.deliveryMethodType = deliveryMethodType;
	}

	public void setDeliveryFee(float deliveryFee) {
		this.deliveryFee = deliveryFee;
	}
	
	
}
