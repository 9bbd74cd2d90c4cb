/*
 * Serializable holder for an error code, a message, a Page and a list of VoucherBean.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的代金券
 * 
 */
public class VoucherResponse implements Serializable {

	public int errorCode;
	public String msg;
	public Page page;
	public ArrayList<VoucherBean> voucherList;

}
