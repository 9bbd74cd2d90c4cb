/*
 * Wrapper whose single response field holds the parsed buy-now reply.
 */
package com.pelbevik.consumer.entity;

import java.io.Serializable;

public class BuyNowJson implements Serializable {

	public BuyNowResponse response;
}
