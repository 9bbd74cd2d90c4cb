/*
 * Holds the directory, file name and context that Dao uses to open a database.
 */
package com.pelbevik.consumer.db;

import android.content.Context;

public class DBConifg {
	// 数据库路径
	public String dataBaseDir;
	// 数据库名称
	public String dataBaseName;
	// 上下文(未指定数据库路径时用于创建数据库)
	public Context context;
}
