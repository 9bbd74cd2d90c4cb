/*
 * Holds an in-business flag, three time-bin strings and a delivery method type, each behind a
 * plain getter and setter.
 */
package com.pelbevik.consumer.jsonbean;

public class BusinessBinsBean {
	/**
	 * An int flag rather than a boolean, and its values are not interpreted anywhere here.
	 */
	private int isInBusiness;
	/**
	 * The three time bins are independent strings, and no order or format is enforced between
	 * first, second and third.
	 */
	private String secondTimeBin;
	private String firstTimeBin;
	private String thirdTimeBin;
	private int deliveryMethodType;
	public int getIsInBusiness() {
		return isInBusiness;
	}
	public void setIsInBusiness(int isInBusiness) {
		this.isInBusiness = isInBusiness;
	}
	public String getSecondTimeBin() {
		return secondTimeBin;
	}
	public void setSecondTimeBin(String secondTimeBin) {
		this.secondTimeBin = secondTimeBin;
	}
	public String getFirstTimeBin() {
		return firstTimeBin;
	}
	public void setFirstTimeBin(String firstTimeBin) {
		this.firstTimeBin = firstTimeBin;
	}
	public String getThirdTimeBin() {
		return thirdTimeBin;
	}
	public void setThirdTimeBin(String thirdTimeBin) {
		this.thirdTimeBin = thirdTimeBin;
	}
	public int getDeliveryMethodType() {
		return deliveryMethodType;
	}
	public void setDeliveryMethodType(int deliveryMethodType) {
		this.deliveryMethodType = deliveryMethodType;
	}
	
	
}
