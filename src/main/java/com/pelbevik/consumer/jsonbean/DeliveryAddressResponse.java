/*
 * Delivery address reply: the address list plus errorCode, msg and Page paging data; nothing here
 * checks errorCode.
 */
package com.pelbevik.consumer.jsonbean;

import com.pelbevik.consumer.entity.TerminalUserAddressEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class DeliveryAddressResponse implements Serializable {
    public ArrayList<TerminalUserAddressEntity> addressList;
    public int errorCode;
    public Page page;
    public String msg;


}
