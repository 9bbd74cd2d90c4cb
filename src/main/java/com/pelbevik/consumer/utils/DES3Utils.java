/*
 * Encrypts a string with Triple DES in ECB mode with PKCS5 padding, keyed by the UTF-8 bytes of
 * the fixed key, and returns Base64 text without line breaks.
 */
package com.pelbevik.consumer.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加密(密码上传前加密)
 */
public class DES3Utils {
	// 24字节密钥
	private static final String KEY = "zlineconsumerpassword3de";

	/**
	 * DESede/ECB/PKCS5Padding加密后Base64编码(不换行)
	 */
	public static String encrypt(String plainText) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("utf-8"), "DESede"));
			byte[] encrypted = cipher.doFinal(plainText.getBytes("utf-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including a null input, is printed and then turns into a null return,
			// so callers must check for null.
			e.printStackTrace();
		}
		return null;
	}
}
