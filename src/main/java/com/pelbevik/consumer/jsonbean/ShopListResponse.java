/*
 * Serializable holder for an error code, a message, a Page and a list of Shop entities.
 */
package com.pelbevik.consumer.jsonbean;

import com.pelbevik.consumer.entity.Shop;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopListResponse implements Serializable {

	public int errorCode;
	public String msg;
	public Page page;
	public ArrayList<Shop> shopList;

}
