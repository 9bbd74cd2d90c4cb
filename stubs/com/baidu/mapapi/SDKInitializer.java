// Stand-in for the Baidu map SDK: initialising needs nothing here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
