/*
 * Coordinate pair whose constructor stores latitude in x and longitude in y.
 */
package com.pelbevik.consumer.entity;

public class ZlineLatLng {
	public double x;
	public double y;
	
	public ZlineLatLng(double latitude,double longitude){
		x = latitude;
		y = longitude;
	}
}
