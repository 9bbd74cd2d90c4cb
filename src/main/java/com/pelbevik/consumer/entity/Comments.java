/*
 * A product comment, serializable so it can be passed between screens.
 */
package com.pelbevik.consumer.entity;

import java.io.Serializable;

/**
 * 商品评论
 */
public class Comments implements Serializable {
	public String userName;
	// 用户等级 1-5
	public String userLevel;
	public String commentTime;
	public String content;
	public float score;
}
