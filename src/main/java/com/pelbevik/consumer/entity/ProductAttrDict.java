/*
 * A product attribute option, such as a spec or a flavour, whose identity is its dictValue alone.
 * Two instances with the same value, or both with null, are equal and hash alike.
 */
package com.pelbevik.consumer.entity;

import java.io.Serializable;

/**
 * 商品属性枚举(规格、口味). 按dictValue判断相等, 以便同名属性在map中归为一组
 */
public class ProductAttrDict implements Serializable {
	public String dictValue;

	public String getDictValue() {
		return dictValue;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ProductAttrDict)) {
			return false;
		}
		String other = ((ProductAttrDict) o).dictValue;
		// Null-safe comparison, so a null dictValue equals only another null dictValue.
		return dictValue == null ? other == null : dictValue.equals(other);
	}

	@Override
	public int hashCode() {
		// Returns 0 for null, which keeps hashCode consistent with equals.
		return dictValue == null ? 0 : dictValue.hashCode();
	}
}
