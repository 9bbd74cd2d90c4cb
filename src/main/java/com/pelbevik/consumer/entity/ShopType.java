/*
 * Shop category that pairs an integer id with the name shown to users. It implements Serializable,
 * so it can be put into an Intent or Bundle as a whole object.
 */
package com.pelbevik.consumer.entity;

import java.io.Serializable;

/**
 * 店铺类型
 */
public class ShopType implements Serializable {
	private int shopTypeId;
	// 显示名称
	private String showName;

	public int getShopTypeId() {
		return shopTypeId;
	}

	public void setShopTypeId(int shopTypeId) {
		this.shopTypeId = shopTypeId;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}
}
