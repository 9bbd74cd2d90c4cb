/*
 * Carries an errorCode and msg, with products grouped into lists keyed by string in productMap.
 */
package com.pelbevik.consumer.jsonbean;

import com.pelbevik.consumer.entity.Product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ProductListResponse implements Serializable{
	public int errorCode;
	public String msg;
	public HashMap<String, ArrayList<Product>> productMap;
}
