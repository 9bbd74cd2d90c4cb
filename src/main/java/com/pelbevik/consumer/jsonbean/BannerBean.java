/*
 * Read-only home-page ad entry made of an int id, the image address and an optional link to open
 * on tap.
 */
package com.pelbevik.consumer.jsonbean;

/**
 * 首页广告
 */
public class BannerBean {
	private int id;
	// 图片地址
	private String imgUrl;
	// 点击打开的链接, 可为空
	private String url;

	public int getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUrl() {
		return url;
	}
}
