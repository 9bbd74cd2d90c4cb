/*
 * Order extras kept once per shop: the shop id, the buyer's phone, a message, the delivery time
 * text, and a voucher code with its value. The class is Serializable, so one instance can be
 * passed whole between screens.
 */
package com.pelbevik.consumer.entity;

import java.io.Serializable;

/**
 * 订单参考信息(送达时间、代金券、留言), 每个店铺一条. translateTime默认为null, 即未设置
 */
public class TerminalOrderReferences implements Serializable {
	private int shopId;
	private String userPhone;
	private String message;
	/**
	 * Stays null until setTranslateTime is called, and readers use that null to mean no time was
	 * chosen.
	 */
	private String translateTime;
	private String voucherCode;
	/**
	 * Defaults to 0.0f, so an instance that never had a voucher reads back as a voucher worth 0.
	 */
	private float voucherPrice;

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTranslateTime() {
		return translateTime;
	}

	public void setTranslateTime(String translateTime) {
		this.translateTime = translateTime;
	}

	public String getVoucherCode() {
		return voucherCode;
	}

	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
	}

	public float getVoucherPrice() {
		return voucherPrice;
	}

	public void setVoucherPrice(float voucherPrice) {
		this.voucherPrice = voucherPrice;
	}
}
