/*
 * Draws a column of adapter rows around a centre row and lets the user drag or fling to change the
 * centre index. Touch moves and Scroller steps both feed pixel deltas into doScroll, which adds
 * them to mScrollingOffset and turns every whole row of offset into an index change that listeners
 * hear about. When motion stops, justify starts a short scroll that takes the leftover offset to a
 * row boundary, and computeScroll drives both flings and these snaps. One item view from the
 * adapter is rebound to measure and draw every visible row.
 */
package com.spark.view.kankanwheel;

import java.util.ArrayList;
import java.util.List;

import com.spark.view.kankanwheel.adapter.ArrayWheelAdapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

/**
 * 滚轮选择器，上下滚动选择一项.
 */
public class WheelView extends View {

	private ArrayWheelAdapter<?> mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	private boolean mCyclic;
	private Drawable mWheelBackground, mWheelForeground;
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * One row view shared by all rows; it is set to null when the adapter changes, so a view from
	 * the old adapter is never rebound.
	 */
	private View mItemView;
	/** 当前项相对中心的偏移(像素) */
	private int mScrollingOffset;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Scroller Y already passed to doScroll; each frame sends only the difference, so this must be
	 * reset to 0 whenever a snap or fling starts at 0.
	 */
	private int mLastScrollY;
	/**
	 * Y of the touch already applied; it advances by the integer amount used, so fractional pixels
	 * carry into the next move.
	 */
	private float mLastTouchY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	/** 设置适配器 */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		mItemView = null;
		mScroller.forceFinished(true);
		mScrollingOffset = 0;
		// The current index is clamped to the new size without notifying listeners, e.g. 7 with a
		// 5-item adapter becomes 4, and any index becomes 0 when empty.
		if (mCurrentItem >= getCount()) {
			mCurrentItem = Math.max(getCount() - 1, 0);
		}
		requestLayout();
		invalidate();
	}

	/** 当前项的索引 */
	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** 设置当前项，改变时通知监听 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Stops any fling or snap so it cannot move the wheel off the chosen index.
		mScroller.forceFinished(true);
		mScrollingOffset = 0;
		// Out-of-range indexes are clamped, e.g. with 10 items -3 becomes 0 and 15 becomes 9.
		changeCurrent(Math.min(Math.max(index, 0), count - 1));
		invalidate();
	}

	/** 添加当前项改变的监听 */
	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	/** 设置是否循环滚动 */
	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	/** 设置可见的行数 */
	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	/** 设置背景(图片或颜色资源) */
	public void setWheelBackground(int resId) {
		mWheelBackground = getResources().getDrawable(resId);
		invalidate();
	}

	/** 设置中间选中条(图片或颜色资源) */
	public void setWheelForeground(int resId) {
		mWheelForeground = getResources().getDrawable(resId);
		invalidate();
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void changeCurrent(int index) {
		// Listeners run only when the index really changes, in the order they were added, with the
		// old and new index.
		if (index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	private int getItemHeight() {
		// The laid-out height is split evenly among the visible rows, never below 1, so doScroll
		// and justify cannot divide by zero before layout.
		return Math.max(getHeight() / mVisibleItems, 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// 40dp is the row height only when there are no items.
		int itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		if (getCount() > 0) {
			// Item 0 is measured with the available width as a limit and no height limit; its
			// natural height becomes the row height for the whole wheel.
			mItemView = mAdapter.getItem(0, mItemView);
			mItemView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
			itemHeight = mItemView.getMeasuredHeight();
			width = Math.max(width, mItemView.getMeasuredWidth());
		}
		// The wheel asks for one row per visible item, e.g. 5 rows of 80px ask for 400px, and
		// resolveSize then fits that to the parent's spec.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth(), height = getHeight(), itemHeight = getItemHeight();
		if (mWheelBackground != null) {
			mWheelBackground.setBounds(0, 0, width, height);
			mWheelBackground.draw(canvas);
		}
		int count = getCount();
		// Top of the centre row, e.g. height 400 and row 80 gives 160.
		int centerTop = (height - itemHeight) / 2;
		// One extra row on each side covers rows that are partly scrolled in; with 5 visible rows
		// i runs from -3 to 3, seven rows.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; count > 0 && i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				// The double modulo also wraps negatives: with 10 items, -2 becomes 8 and 11
				// becomes 1.
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			mItemView = mAdapter.getItem(index, mItemView);
			// The shared view is re-measured and laid out each time, since it now holds a
			// different row's text.
			mItemView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			mItemView.layout(0, 0, width, itemHeight);
			canvas.save();
			// Every row is shifted by the same drag offset, so a positive offset moves the whole
			// column down.
			canvas.translate(0, centerTop + i * itemHeight + mScrollingOffset);
			mItemView.draw(canvas);
			canvas.restore();
		}
		// The selection bar is drawn last, so it sits on top of the centre row.
		if (mWheelForeground != null) {
			mWheelForeground.setBounds(0, centerTop, width, centerTop + itemHeight);
			mWheelForeground.draw(canvas);
		}
	}

	/** 滚动 dy 像素，越过半行时改变当前项 */
	private void doScroll(int dy) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		// Integer division truncates toward zero, so only whole rows change the index: with 40px
		// rows, offset 0 plus dy 90 gives shift 2, the index drops by 2, and 10px remain.
		mScrollingOffset += dy;
		int shift = mScrollingOffset / itemHeight;
		int position = mCurrentItem - shift;
		if (mCyclic) {
			position = (position % count + count) % count;
		} else {
			// Without cycling, the index is clamped and shift is recomputed as the rows that
			// really moved, so extra offset past an end stays unconsumed.
			position = Math.min(Math.max(position, 0), count - 1);
			shift = mCurrentItem - position;
		}
		mScrollingOffset -= shift * itemHeight;
		// At the first item a downward leftover, and at the last an upward one, is dropped: from
		// item 1 with 40px rows, dy 100 clamps to item 0 with 60px left, which is then zeroed.
		if (!mCyclic && (position == 0 && mScrollingOffset > 0 || position == count - 1 && mScrollingOffset < 0)) {
			mScrollingOffset = 0;
		}
		changeCurrent(position);
		invalidate();
	}

	/** 滚动停止后对齐到最近的一行 */
	private void justify() {
		int itemHeight = getItemHeight();
		int offset = mScrollingOffset;
		if (offset == 0) {
			return;
		}
		// After doScroll the leftover is under one row. Up to half a row it scrolls back to 0;
		// past half it goes on to a full row so doScroll moves one item: with 40px rows, offset 25
		// gives target 15, the index drops by one and the offset returns to 0.
		int target = -offset;
		if (offset > itemHeight / 2) {
			target = itemHeight - offset;
		} else if (offset < -itemHeight / 2) {
			target = -itemHeight - offset;
		}
		mLastScrollY = 0;
		// The snap runs for 200 ms from y 0, and computeScroll turns its progress into doScroll
		// deltas.
		mScroller.startScroll(0, 0, 0, target, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			doScroll(y - mLastScrollY);
			mLastScrollY = y;
			// A finished fling leads into a snap; a finished snap leaves no offset once doScroll
			// consumes it, so justify returns at once and the chain ends.
			if (mScroller.isFinished()) {
				justify();
			} else {
				// Asks for another frame while the Scroller is still moving.
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tracker is obtained for each gesture and recycled on up or cancel.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops scrolling parents from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// Touching the wheel halts any fling or snap in progress.
			mScroller.forceFinished(true);
			mLastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - mLastTouchY);
			doScroll(dy);
			mLastTouchY += dy;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second; above 500 in either direction a fling starts,
			// otherwise the wheel snaps at once.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (Math.abs(velocity) > 500 && getCount() > 0) {
				mLastScrollY = 0;
				// Bounds of half the int range leave the fling free to run; doScroll alone keeps a
				// non-cyclic wheel inside its ends.
				mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		// Always true, so the wheel keeps the whole gesture.
		return true;
	}
}
