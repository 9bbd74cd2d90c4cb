/*
 * Signs content with SHA1withRSA using a Base64-encoded PKCS8 private key, and returns the Base64
 * signature without line breaks.
 */
package com.pelbevik.consumer.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA签名(支付宝订单)
 */
public class Rsa {

	/**
	 * SHA1WithRSA签名, privateKey为Base64编码的PKCS8私钥; 失败时返回null
	 */
	public static String sign(String content, String privateKey) {
		try {
			// Decodes with Base64.DEFAULT, so line breaks inside the key text are accepted.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes("utf-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Bad Base64, a key that cannot be parsed, and signing errors all end here, and the
			// method then returns null, which callers must treat as failure.
			e.printStackTrace();
		}
		return null;
	}
}
