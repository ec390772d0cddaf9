/*
 * Contract a wheel view reads: item text by index, the item count, and the maximum item length.
 */
package com.spark.view.wheel;

public interface AbWheelAdapter {

	/**
	 * 获取指定项的值从 0 到 int 数目 - 1
	 * 
	 * @param index
	 *            项目索引
	 * @return text value or null
	 */
	public String getItem(int index);

	/**
	 * 返回项数.
	 * 
	 * @return 项数
	 */
	public int getItemsCount();

	/**
	 * 返回项的最大长度.
	 * 
	 * @return 最大长度
	 */
	public int getMaximumLength();
}
