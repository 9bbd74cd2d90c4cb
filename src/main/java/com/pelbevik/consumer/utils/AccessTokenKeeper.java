/*
 * Always returns a new, empty Weibo OAuth token without reading any storage.
 */
package com.pelbevik.consumer.utils;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博授权信息. 应用中没有微博登录, 不保存令牌, 读出的是空令牌
 */
public class AccessTokenKeeper {

	public static Oauth2AccessToken readAccessToken(Context context) {
		return new Oauth2AccessToken();
	}
}
