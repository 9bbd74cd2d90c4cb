/*
 * Buy-now reply holding a message, an error code and the returned products.
 */
package com.pelbevik.consumer.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class BuyNowResponse implements Serializable {
	public String msg; // 返回给客户的信息
	public int errorCode; // 错误码
	public ArrayList<Product> buynowList;
}
