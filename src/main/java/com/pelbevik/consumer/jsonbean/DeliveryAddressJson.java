/*
 * Top-level wrapper whose response field carries the delivery address reply.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class DeliveryAddressJson implements Serializable {
    public DeliveryAddressResponse response;
}
