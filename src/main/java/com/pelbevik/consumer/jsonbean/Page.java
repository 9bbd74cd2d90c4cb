package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

/**
 * All counts are int, so an absent value reads as 0, never null.
 */
public class Page  implements Serializable {
	public int  curPage;//当前页
	public int  pageAmount;//共计分页
	public int  totalRows;//共 totalRows条记录
	public int  pageRows;//每页显示 pageRows条
}
