package com.pelbevik.consumer.entity;

/**
 * 用户常用地址(与TerminalUserAddressEntity同一接口数据)
 */
public class UserUsedAddressEntity extends TerminalUserAddressEntity {
}
