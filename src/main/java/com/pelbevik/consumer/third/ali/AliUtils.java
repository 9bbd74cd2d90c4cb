package com.pelbevik.consumer.third.ali;

import com.pelbevik.consumer.utils.Rsa;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class AliUtils {
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public static String getOrderInfo(int mCurrentPosition) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller=" + "\"" + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

		orderInfo += "&&&";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\""
				+ "http://notify.java.jpxx.org/index.jsp" + "\"";

		return orderInfo;
	}
	
	/**
	 * Ten date digits plus a random int, padded with random digits when short, cut to 15
	 * characters. For example, "0314093005" + "-123456789" gives "0314093005-1234". The int can be negative, so a "-" may appear.
	 */
	public static String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		while (key.length() < 15) {
			key = key + r.nextInt(10);
		}
		key = key.substring(0, 15);
		return key;
	}
	
	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public static String sign(String signType,String content) {
		return Rsa.sign(content, "");
	}
	
	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public static String getSignType() {
		// Produces sign_type="RSA", matching the quoted key="value" form used in getOrderInfo.
		return "sign_type=" + "\"" + "RSA" + "\"";
	}
	
	/**
	 * get the charset. 获取字符集
	 * 
	 */
	public static String getCharset() {
		return "charset=\"utf-8\"";
	}
}
