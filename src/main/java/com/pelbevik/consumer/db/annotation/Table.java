/*
 * Runtime annotation placed on an entity class; ClassUtils uses its name value as the table name
 * instead of the simple class name.
 */
package com.pelbevik.consumer.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类的名称 对应表名
 * name 表名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {
	String name();
}
