/*
 * Starts one local Backend per JVM on a system-chosen port and points the app's base and pay URL
 * properties at it before the normal start-up runs.
 */
package com.pelbevik.consumer.application;

import backend.Backend;

/**
 * Robolectric 用它代替 ZlineAppllication: 先在本机空闲端口启动后台替代服务, 把设置指向它, 再照常初始化。
 */
public class TestZlineAppllication extends ZlineAppllication {

	public static Backend backend;

	@Override
	public void onCreate() {
		synchronized (TestZlineAppllication.class) {
			// The base URL property doubles as a once-only flag, so later onCreate calls reuse the
			// first backend.
			if (System.getProperty("zline.baseUrl") == null) {
				backend = Backend.start(0);
				System.setProperty("zline.baseUrl", "http://127.0.0.1:" + backend.port() + Backend.API);
				System.setProperty("zline.payUrl", "http://127.0.0.1:" + backend.port() + "/pay");
			}
		}
		super.onCreate();
	}
}
