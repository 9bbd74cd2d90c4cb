// Stand-in for the Baidu map search SDK: a POI detail result (never asked for).
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
