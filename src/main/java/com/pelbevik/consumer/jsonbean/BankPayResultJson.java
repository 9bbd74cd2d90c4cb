package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

/**
 * 从银行返回的结果
 */
public class BankPayResultJson implements Serializable {

    /**
     * 错误信息
     */
    public String error;
    /**
     * 订单Id
     */
    public String orderCode;
    /**
     * 支付的类型
     */
    public String bankType;
    /**
     * 实际支付的费用
     */
    public String actuallyPay;
    /*
     * 支付结果 0:为支付 1:已经支付 2:订单不存在
	 * */
    public int orderPaymentStatus;
}
