package com.branovo.spark.view;

/**
 * Callbacks for swipe gestures on list items; each position is the item's position in the list.
 * onChangeSwipeMode is asked per position and must return a mode for each one.
 */
public interface SwipeListViewListener {
	/**
	 * 当SwipeListView选项打开时调用
	 * @param position 当前项的位置
	 * @param toRight 是否向右打开
	 */
	void onOpened(int position, boolean toRight);

	/**
	 * 当SwipeListView选项关闭时调用
	 * @param position 当前已经关闭的位置
	 * @param fromRight 是否是从右边关闭
	 */
	void onClosed(int position, boolean fromRight);

	/**
	 * 列表发生改变时调用
	 */
	void onListChanged();

	/**
	 * 用户正在滑动列表项
	 * @param position 滑动项的位置
	 * @param x 选择位置的x偏移
	 */
	void onMove(int position, float x);

	/**
	 * 返回指定位置的滑动模式
	 * @param position 项的位置
	 * @return 滑动模式
	 */
	int onChangeSwipeMode(int position);

	/**
	 * 当用户点击前视图时调用
	 * @param position 点击的位置
	 */
	void onClickFrontView(int position);

	/**
	 * 当用户点击后视图时调用
	 * @param position 点击的位置
	 */
	void onClickBackView(int position);


	/**
	 * 开始关闭之前调用
	 * @param position 开始关闭的项
	 * @param right 是否从右边开始关闭
	 */
	void onStartClose(int position, boolean right);

	/**
	 * 开始打开之前调用
	 * @param position 将开始打开的项
	 * @param action 当前的操作
	 * @param right 是否向右开始打开
	 */
	void onStartOpen(int position, int action, boolean right);

	/**
	 * 列表项被移除时调用
	 * @param reverseSortedPositions 被移除项的位置
	 */
	void onDismiss(int[] reverseSortedPositions);
}
