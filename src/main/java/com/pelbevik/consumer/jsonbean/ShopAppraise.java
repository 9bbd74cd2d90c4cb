/*
 * One shop review: user name and level, comment time, text and a float score.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class ShopAppraise  implements Serializable{
	public String userName;
	public String userLevel;
	public String commentTime;
	public String appraiseContentShop;
	public float generalScore;
}
