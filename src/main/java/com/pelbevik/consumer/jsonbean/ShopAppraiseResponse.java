/*
 * Carries errorCode, msg and a Page, together with an ArrayList of ShopAppraise entries.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopAppraiseResponse  implements Serializable{
	public int errorCode;
	public String msg;
	public Page page;
	public ArrayList<ShopAppraise> appraiseList;
}
