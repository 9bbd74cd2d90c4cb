package com.pelbevik.consumer.view.wheel;

/**
 * Supplies the items a wheel shows, as strings looked up by index.
 */
public interface WheelAdapter {
	/**
	 * 获取items的个数
	 * @return items的个数
	 */
	public int getItemsCount();
	
	/**
	 * 根据index 获取items
	 * @param index 
	 * @return
	 */
    public String getItem(int index);

    /**
     * 获取最大值的长度。
     * @return 最大长度
     */
    public int getMaximumLength();
}
