package com.pelbevik.consumer.view.wheel;

/**
 * Callback for value changes of a WheelView, given old and new values.
 */
public interface OnWheelChangedListener {

	/**
	 * 回调方法，应该回调当滚轮发生改变
	 * @param wheel 滚轮
	 * @param oldValue 原值
	 * @param newValue 新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
