/*
 * Describes one delivery method: id, name, distance, starting amount beginMon, type, standard
 * flag, fee, contact phone and time. Each field sits behind a getter and setter that store and
 * return the value unchanged, with no range or null checks.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class DeliveryMethodBean implements Serializable{
	private int deliveryMethodId;
	private String deliveryMethodName;
	/**
	 * distance, beginMon, deliveryFee and deliveryTime are binary floats, so a value such as 0.1f
	 * is stored only approximately, and adding 0.1f and 0.2f does not give exactly 0.3f.
	 */
	private float distance;
	private float beginMon;
	private int deType;
	/**
	 * isStandard is an int flag rather than a boolean, and its values are not interpreted here.
	 */
	private int isStandard;
	private float deliveryFee;
	private String deliveryPhone;
    private float deliveryTime;

    public float getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(float deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public int getDeliveryMethodId() {
		return deliveryMethodId;
	}
	public void setDeliveryMethodId(int deliveryMethodId) {
		this.deliveryMethodId = deliveryMethodId;
	}
	public String getDeliveryMethodName() {
		return deliveryMethodName;
	}
	public void setDeliveryMethodName(String deliveryMethodName) {
		this.deliveryMethodName = deliveryMethodName;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public float getBeginMon() {
		return beginMon;
	}
	public void setBeginMon(float beginMon) {
		this.beginMon = beginMon;
	}
	public int getDeType() {
		return deType;
	}
	public void setDeType(int deType) {
		this.deType = deType;
	}
	public float getDeliveryFee() {
		return deliveryFee;
	}
	public void setDeliveryFee(float deliveryFee) {
		this.deliveryFee = deliveryFee;
	}
	

	public int getIsStandard() {
		return isStandard;
	}
	public void setIsStandard(int isStandard) {
		this.isStandard = isStandard;
	}
	public String getDeliveryPhone() {
		return deliveryPhone;
	}
	public void setDeliveryPhone(String deliveryPhone) {
		this.deliveryPhone = deliveryPhone;
	}
	
}
