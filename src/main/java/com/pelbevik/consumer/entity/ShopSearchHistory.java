/*
 * Serializable record pairing one search keyword with its long recordTime.
 */
package com.pelbevik.consumer.entity;

import java.io.Serializable;

public class ShopSearchHistory implements Serializable {
	public String searchKeyword;
	public long recordTime;
}
