/*
 * Serializable wrapper whose only field, response, holds a TopSearchWordsResponse.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

/**
 * 热门搜索词数据对应的json类
 * 
 */
public class TopSearchWordsJson implements Serializable {

	public TopSearchWordsResponse response;

}
