/*
 * Wraps one ProductListResponse in a single public field, response.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class ProductListJson implements Serializable{
	public ProductListResponse response;
}
