/*
 * Implements SwipeListViewListener with every callback doing nothing, so a subclass overrides only
 * the events it needs.
 */
package com.branovo.spark.view;

/**
 * SwipeListViewListener 的空实现, 只需重写用到的方法
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {
	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public void onListChanged() {
	}

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public int onChangeSwipeMode(int position) {
		// The one callback with a result returns SWIPE_MODE_DEFAULT for every position unless a
		// subclass overrides it.
		return SwipeListView.SWIPE_MODE_DEFAULT;
	}

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
