/*
 * sendMail only writes the body to the error log under the tag MailUtils.
 */
package com.pelbevik.consumer.utils;

/**
 * 错误报告. 没有配置邮箱, 只写日志
 */
public class MailUtils {

	public static void sendMail(String body) {
		L.e("MailUtils", body);
	}
}
