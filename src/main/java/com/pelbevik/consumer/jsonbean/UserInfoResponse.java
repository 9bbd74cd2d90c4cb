/*
 * Serializable holder for an error code, a message and one UserInfo.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class UserInfoResponse implements Serializable {

	public int errorCode;
	public String msg;

	public UserInfo user;

}
