/*
 * Serializable record of a user's profile, level, contact and verification fields, all public and
 * with no behavior.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class UserInfo implements Serializable {

	/**
	 * userId is a boxed Long, so it can be null, whereas the int and float fields default to 0
	 * when unset.
	 */
	public Long userId;
	public String nickName;
	public int sex;
	public String userName;
	public String password;
	public String address;
	public int integral;
	public int userStatus;
	public int userLevel;
	public UserLevelInfo userLevelInfo;
	public String lastLoginTime;
	public String birthday;
	public String picUrl;
	public String picUrlSmall;
	public String picUrlBig;
	public float consumeSum;
	public int orderCount;
	/**
	 * userAccount is a boxed Float, so it can also be null, unlike consumeSum, which is a
	 * primitive float.
	 */
	public Float userAccount;
	public String tel;
	public String mobile;
	public String mail;
	public String career;
	public String industry;
	public String jobPositon;
	public String jobAge;
	public String incomeStage;
	public String education;
	public int verifyMobile;
	public int verifyMail;
	public int verifyPassword;
	public int verifyPayPassword;
	public int userSource; // 注册来源

}
