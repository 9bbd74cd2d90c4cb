/*
 * User account summary reply with balance, voucher and order info, a large picture URL, a token
 * and a binding flag, plus errorCode and msg.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class MineInfo implements Serializable {

    /**
     * 出错信息
     */
    public String msg;
    public String balance;
    /**
     * 错误代码
     */
    public int errorCode;
    /**
     * 红包信息
     */
    public String voucherInfo;
    public String orderInfo;
    public String picUrlBig;
    public String userToken;

    /*是否绑定了会员 0：未绑定 1：已绑定
    * */
    public int isBind;

}
