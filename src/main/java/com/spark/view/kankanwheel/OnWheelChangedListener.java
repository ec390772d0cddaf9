package com.spark.view.kankanwheel;

/**
 * 滚轮当前项改变的监听.
 */
public interface OnWheelChangedListener {

	/**
	 * 当前项改变时调用.
	 * 
	 * @param wheel 滚轮
	 * @param oldValue 原来的索引
	 * @param newValue 新的索引
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
