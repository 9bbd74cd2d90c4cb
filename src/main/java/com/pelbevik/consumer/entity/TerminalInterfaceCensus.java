/*
 * Mutable record of one API call statistic. It holds the device, system and network details, the
 * interface called, the request time, the time taken, the error code and message, and the user's
 * mobile number. Every field is a plain value with a getter and a setter, and no method here
 * checks or derives anything. Per the class comment the record is stored locally and then uploaded
 * by property name, so renaming an accessor, including get_id and set_id, changes the key under
 * which that value travels.
 */
package com.pelbevik.consumer.entity;

/**
 * 接口调用统计, 存于本地库后按属性名序列化上传
 */
public class TerminalInterfaceCensus {
	/**
	 * Local record key, a long that stays 0 until set_id is called.
	 */
	private long _id;
	private String operatingSystem;
	private String systemVersions;
	private String deviceName;
	private String networkType;
	private String interfaceName;
	/**
	 * Kept as text, so its format is whatever the caller writes in.
	 */
	private String requestTime;
	// 耗时(毫秒)
	private int usedTime;
	/**
	 * An int that is 0 until set; nothing in this class says which code means success.
	 */
	private int errorCode;
	private String errorMsg;
	private String mobile;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public String getSystemVersions() {
		return systemVersions;
	}

	public void setSystemVersions(String systemVersions) {
		this.systemVersions = systemVersions;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public String getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public int getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(int usedTime) {
		this.usedTime = usedTime;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
