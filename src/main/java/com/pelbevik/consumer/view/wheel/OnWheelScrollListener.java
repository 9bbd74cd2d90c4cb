package com.pelbevik.consumer.view.wheel;

/**
 * Paired callbacks marking the start and end of a WheelView scroll.
 */
public interface OnWheelScrollListener {
	/**
	 * 在轮启动滚动回调方法
	 * @param wheel 滚轮
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 在轮结束滚动回调方法
	 * @param wheel 滚轮
	 */
	void onScrollingFinished(WheelView wheel);
}
