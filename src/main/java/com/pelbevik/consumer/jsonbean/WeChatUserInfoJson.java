/*
 * Serializable holder for a user's profile strings.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class WeChatUserInfoJson implements Serializable {
	public String openid;
	public String nickname;
	/**
	 * sex is a String here, whereas UserInfo.sex is an int, so any code that copies between the
	 * two must convert it.
	 */
	public String sex;
	public String province;
	public String city;
	public String country;
	public String headimgurl;
	public String unionid;

}
