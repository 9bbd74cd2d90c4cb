/*
 * Holds an error code, a size and a list of strings.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 热门搜索词对应的response
 * 
 */
public class TopSearchWordsResponse implements Serializable {

	public int errorCode;
	/**
	 * size is stored apart from hotWords, and no code here keeps the two equal.
	 */
	public int size;
	public ArrayList<String> hotWords;

}
