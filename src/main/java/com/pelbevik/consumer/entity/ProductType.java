/*
 * Describes one product category of a store, with an isSelect flag that marks the chosen category.
 */
package com.pelbevik.consumer.entity;

import java.io.Serializable;

public class ProductType implements Serializable {
	/** 类型ID */
	public String typeId;
	/** 类型名称*/
	public String typeName;
	/** 分类编码*/
	public String categoryCode;
	/** 门店ID*/
	public String shopId;
	/** 列表顺序*/
	public String showOrder;
	/** 是否删除0:否;1:删除*/
	public String isDeleted;
	/** 选择 */
	public boolean isSelect;

}
