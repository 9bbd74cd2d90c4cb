/*
 * Serializable city id and name; its private fields have no accessors here.
 */
package com.pelbevik.consumer.entity;

import java.io.Serializable;

public class TerminalCity implements Serializable {
	private int cityId;
	private String cityName;
}
