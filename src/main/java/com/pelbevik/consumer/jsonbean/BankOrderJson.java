package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

/**
 * payMethod codes tell which payment channel payString is meant for.
 */
public class BankOrderJson implements Serializable {
    public int status;
    /**
     * 银行返回的订单号
     */
    public String orderCode;
    /**
     * 支付请求URL，一般情况，第一次请求才返回,以键值对的方式传送到支付
     * SDK 所需的参数
     */
    public String payString;
    /**
     * 进一步出错信息 业务出错返回内容 描述
     */
    public String error;
    /**
     * 支付类型
     */
    public int payType;

    /**
     * 1：微信
     * 2：支付宝
     * 3：易宝
     */
    public int payMethod;
}
