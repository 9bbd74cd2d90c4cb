/*
 * Serializable wrapper whose only field, response, holds a VoucherResponse.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

/**
 * 我的代金券
 * 
 */
public class VoucherJson implements Serializable {

	public VoucherResponse response;

}
