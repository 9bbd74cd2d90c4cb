/*
 * Serializable wrapper whose only field, response, holds a ShopListResponse.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class ShopListJson implements Serializable {

	public ShopListResponse response;

}
