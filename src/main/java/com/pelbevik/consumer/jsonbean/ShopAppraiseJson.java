/*
 * Wraps one ShopAppraiseResponse in its single public field, response.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class ShopAppraiseJson  implements Serializable{
	public ShopAppraiseResponse response;
}
