/*
 * Point-in-polygon test by ray casting over an array of vertices.
 */
package com.pelbevik.consumer.utils;

import com.pelbevik.consumer.entity.ZlineLatLng;

/**
 * 图形计算
 */
public class GraphUtils {

	/**
	 * 点是否在多边形内(射线法): 从点引一条射线, 与多边形的边相交奇数次即在内部
	 */
	public static boolean isInSide(ZlineLatLng[] polygon, ZlineLatLng point) {
		boolean inside = false;
		// j trails i, so each pass tests the edge from polygon[j] to polygon[i], and the first
		// pass closes the last-to-first edge. An empty array returns false.
		for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
			ZlineLatLng a = polygon[i];
			ZlineLatLng b = polygon[j];
			// The y test passes only when the edge straddles the point's y, so b.y - a.y is never
			// zero in the division.
			if ((a.y > point.y) != (b.y > point.y)
					&& point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}
}
