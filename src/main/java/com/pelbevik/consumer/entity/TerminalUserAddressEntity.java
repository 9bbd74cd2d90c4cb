/*
 * Serializable delivery address. It holds a server id string, a local int key, the owner's phone,
 * coarse and detailed address text, longitude and latitude as doubles, the receiver's name and
 * phone, and a city name and id. Apart from id, which is accessed directly, each value goes
 * through a plain getter or setter.
 */
package com.pelbevik.consumer.entity;

import java.io.Serializable;

/**
 * 收货地址. id为服务器地址ID, key为本地地址表的id
 */
public class TerminalUserAddressEntity implements Serializable {
	/**
	 * A public field that callers read and write directly; it is a String, so it stays null until
	 * assigned.
	 */
	public String id;
	private int key;
	private String userPhone;
	// 粗略地址
	private String preAddr;
	// 详细地址
	private String detailAddr;
	// 经度
	private double lonPoint;
	// 纬度
	private double latPoint;
	private String receiverMobile;
	private String receiverName;
	private String city;
	/**
	 * Defaults to 0 until setCityId is called.
	 */
	private int cityId;

	public void setKey(int key) {
		this.key = key;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getPreAddr() {
		return preAddr;
	}

	public void setPreAddr(String preAddr) {
		this.preAddr = preAddr;
	}

	public String getDetailAddr() {
		return detailAddr;
	}

	public void setDetailAddr(String detailAddr) {
		this.detailAddr = detailAddr;
	}

	public double getLonPoint() {
		return lonPoint;
	}

	public void setLonPoint(double lonPoint) {
		this.lonPoint = lonPoint;
	}

	public double getLatPoint() {
		return latPoint;
	}

	public void setLatPoint(double latPoint) {
		this.latPoint = latPoint;
	}

	public String getReceiverMobile() {
		return receiverMobile;
	}

	public void setReceiverMobile(String receiverMobile) {
		this.receiverMobile = receiverMobile;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
}
