/*
 * Serializable record of a level's consume bounds, its rate, its code and its create and update
 * audit fields, with no behavior.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class UserLevelInfo implements Serializable {

	public int userLevelId;
	public String levelName;
	/**
	 * The bounds are doubles, and nothing here checks that the lower bound does not exceed the
	 * upper one.
	 */
	public double consumeLowerLimit;
	public double consumeUpperLimit;
	public double integralRate; // 积分比率
	public int levelCode;
	public String lastURL;
	public int createId;
	public String createTime;
	public int lastUpdateId;
	public String lastUpdateTime;
	public int isDeleted;
}
