/*
 * Plain holder for one shop category menu entry, pairing a category id with its display name; both
 * are strings and may be null.
 */
package com.pelbevik.consumer.entity;

/**
 * 店铺商品分类菜单项
 */
public class ProductMenuItem {
	/** 类型ID */
	private String typeId;
	/** 类型名称*/
	private String typeName;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
