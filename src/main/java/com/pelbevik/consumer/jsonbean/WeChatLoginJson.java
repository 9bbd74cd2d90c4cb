/*
 * Serializable holder for token fields whose names are in snake_case.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class WeChatLoginJson implements Serializable {
	public String access_token;
	/**
	 * expires_in is a long, and no expiry check is done here.
	 */
	public long expires_in;
	public String refresh_token;
	public String openid;
	public String scope;
}
