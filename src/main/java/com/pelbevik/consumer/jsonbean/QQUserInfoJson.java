/*
 * Holds a user profile reply: an int ret plus nickname, gender, several figureurl image variants,
 * and the vip flag and level fields, all stored as strings.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class QQUserInfoJson implements Serializable{
	public int ret;
	public String ms;
	public String nickname;
	public String gender;
	public String figureurl;
	public String figureurl_1;
	public String figureurl_2;
	public String figureurl_qq_1;
	public String figureurl_qq_2;
	public String is_yellow_vip;
	public String level;
	public String is_yellow_year_vip;
	public String yellow_vip_level;
}
