package com.pelbevik.consumer.entity;

/**
 * 用户常用地址(与TerminalUserAddressEntity同一接口数据)
 */
public class UserUsedAddressEntity {
	private String preAddr;
	private String detailAddr;
	// 经度
	private double lonPoint;
	// 纬度
	private double latPoint;
	private String receiverMobile;
	private String receiverName;
	private String city;
	private int cityId;

	public String getPreAddr() {
		return preAddr;
	}

	public String getDetailAddr() {
		return detailAddr;
	}

	public double getLonPoint() {
		return lonPoint;
	}

	public double getLatPoint() {
		return latPoint;
	}

	public String getReceiverMobile() {
		return receiverMobile;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getCity() {
		return city;
	}

	public int getCityId() {
		return cityId;
	}
}
