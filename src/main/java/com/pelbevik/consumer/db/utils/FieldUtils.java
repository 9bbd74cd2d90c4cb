/*
 * Uses reflection to choose which fields of an entity class become database columns.
 */
package com.pelbevik.consumer.db.utils;

import com.pelbevik.consumer.db.annotation.Ignore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 实体类属性的操作
 */
public class FieldUtils {

	/**
	 * 获取类自身声明的属性(不含父类), TransUtils按名字在类自身中查找属性
	 */
	public static Field[] getFields(Class<?> clazz) {
		return clazz.getDeclaredFields();
	}

	/**
	 * 是否不建字段: 有Ignore注解、静态或编译器生成的属性
	 */
	public static boolean isIgnore(Field field) {
		// A static field such as serialVersionUID is skipped by the static check even without an
		// Ignore annotation.
		return field.isAnnotationPresent(Ignore.class) || Modifier.isStatic(field.getModifiers())
				|| field.isSynthetic();
	}
}
