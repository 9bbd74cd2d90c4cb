/*
 * Serializable voucher record.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

/**
 * 我的代金券列表
 * 
 *
 */
public class VoucherBean implements Serializable {
	public String voucherCode;
	/**
	 * cash and limitAmount are floats, and the field types give them no unit or rounding.
	 */
	public float cash;
	public int type;
	public float limitAmount;
	public int useDeviceLimit;
	/**
	 * validTime is kept as an unparsed string.
	 */
	public String validTime;

	public String getValidTime() {
		return validTime;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	public int getUseDeviceLimit() {
		return useDeviceLimit;
	}

	public void setUseDeviceLimit(int useDeviceLimit) {
		this.useDeviceLimit = useDeviceLimit;
	}

	public float getLimitAmount() {
		return limitAmount;
	}

	public void setLimitAmount(float limitAmount) {
		this.limitAmount = limitAmount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getCash() {
		return cash;
	}

	public void setCash(float cash) {
		this.cash = cash;
	}

	public String getVoucherCode() {
		return voucherCode;
	}

	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
	}

}
