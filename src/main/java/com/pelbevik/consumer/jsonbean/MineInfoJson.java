/*
 * Top-level wrapper whose response field carries the MineInfo reply.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;

public class MineInfoJson implements Serializable {


    public MineInfo response;

}
