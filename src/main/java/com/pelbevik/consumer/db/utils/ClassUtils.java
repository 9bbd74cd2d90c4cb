package com.pelbevik.consumer.db.utils;

import com.pelbevik.consumer.db.annotation.Table;

/**
 * 类的操作
 * 
 */
public class ClassUtils {

	/**
	 * 获取类名 对应数据表 表名
	 *
	 * @param clazz 类class
	 *
	 * @return 返回表名，无Table注解时返回类名
	 */
	public static String getTableName(Class<?> clazz) {
		// Without @Table the simple name is used, so renaming the entity class changes the table
		// it maps to.
		Table tableAnno = clazz.getAnnotation(Table.class);
		if (tableAnno != null) {
			return tableAnno.name();
		}
		return clazz.getSimpleName();
	}
}
