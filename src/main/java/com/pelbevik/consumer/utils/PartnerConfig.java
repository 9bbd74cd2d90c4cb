/*
 * Constants for the Alipay merchant setup: partner id, seller account, RSA key strings and the
 * payment plugin APK file name.
 */
package com.pelbevik.consumer.utils;

public class PartnerConfig {
	public static final String PARTNER = "";
	// 支付宝商户收款账号
	public static final String SELLER = "";
	// 商户的私钥

	public static final String RSA_PRIVATE = "";

	// 支付宝的公钥
	public static final String RSA_ALIPAY_PUBLIC = "";

	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
}
