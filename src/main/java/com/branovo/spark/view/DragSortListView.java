/*
 * ListView that reorders rows by dragging a handle and deletes rows by tapping a remove control.
 * dispatchTouchEvent routes each gesture. A DOWN on a row's drag_handle starts a drag, which
 * snapshots the row into a bitmap, and every later event goes to onDrag until UP or CANCEL. A DOWN
 * on click_remove is remembered and calls RemoveListener only if the UP lands on the same control.
 * A non-null mDragBitmap is the only dragging flag, and dispatchDraw paints that snapshot under
 * the finger.
 */
package com.branovo.spark.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.branovo.spark.R;

/**
 * 按住 R.id.drag_handle 拖动排序, 点击 R.id.click_remove 删除的ListView; 回调位置不含头部
 */
public class DragSortListView extends ListView {
	/** 拖动结束回调 */
	public interface DropListener {
		void drop(int from, int to);
	}

	/** 删除回调 */
	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private Bitmap mDragBitmap;
	private View mDragChild;
	private int mDragPosition;
	/**
	 * mDragOffsetY is how far below the row's top the finger grabbed, so the snapshot is drawn at
	 * mDragY - mDragOffsetY. Grabbing 20px below a row top at y=120, then moving to y=300, draws
	 * it at 280.
	 */
	private float mDragY, mDragOffsetY;
	private int mRemovePosition = INVALID_POSITION;
	private final Paint mPaint = new Paint();
	private final Rect mRect = new Rect();

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 180 of 255 makes the floating snapshot partly transparent.
		mPaint.setAlpha(180);
	}

	/** 设置拖动结束监听 */
	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	/** 设置删除监听 */
	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	/** 触点是否落在行内可见的 id 控件上 */
	private boolean hit(int position, int id, int x, int y) {
		// Only on-screen rows have child views, so an off-screen position yields null and counts
		// as a miss.
		View child = getChildAt(position - getFirstVisiblePosition());
		View view = child == null ? null : child.findViewById(id);
		if (view == null || !view.isShown()) {
			return false;
		}
		view.getDrawingRect(mRect);
		// Converts the control's own rect into this list's coordinates so it can be compared with
		// the touch point.
		offsetDescendantRectToMyCoords(view, mRect);
		return mRect.contains(x, y);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX(), y = (int) ev.getY();
		if (mDragBitmap != null) {
			onDrag(ev.getActionMasked(), y);
			return true;
		}
		int position = pointToPosition(x, y);
		// Headers, footers and gaps between rows never start a drag or a remove.
		boolean isItem = position != INVALID_POSITION && position >= getHeaderViewsCount()
				&& position < getCount() - getFooterViewsCount();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Every new DOWN drops any remove still pending from an earlier gesture.
			mRemovePosition = INVALID_POSITION;
			if (isItem && hit(position, R.id.drag_handle, x, y)) {
				startDrag(position, y);
				return true;
			}
			if (isItem && hit(position, R.id.click_remove, x, y)) {
				mRemovePosition = position;
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mRemovePosition != INVALID_POSITION) {
			if (position == mRemovePosition && hit(position, R.id.click_remove, x, y) && mRemoveListener != null) {
				// The list gets a CANCEL first, so the release is not also handled as a row click.
				// The listener then gets the position without headers.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(ev);
				mRemoveListener.remove(position - getHeaderViewsCount());
				mRemovePosition = INVALID_POSITION;
				return true;
			}
			mRemovePosition = INVALID_POSITION;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startDrag(int position, int y) {
		mDragChild = getChildAt(position - getFirstVisiblePosition());
		mDragBitmap = Bitmap.createBitmap(mDragChild.getWidth(), mDragChild.getHeight(), Bitmap.Config.ARGB_8888);
		mDragChild.draw(new Canvas(mDragBitmap));
		// Dims the real row while its snapshot floats, and restores it in onDrag.
		mDragChild.setAlpha(0.3f);
		mDragPosition = position;
		mDragOffsetY = y - mDragChild.getTop();
		mDragY = y;
		if (getParent() != null) {
			// Keeps parent containers from taking over the gesture mid-drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	private void onDrag(int action, int y) {
		if (action == MotionEvent.ACTION_MOVE) {
			mDragY = y;
			// 靠近上下边缘时滚动列表
			if (y < getHeight() / 6) {
				// Each MOVE in the top or bottom sixth scrolls by 10px. On an 1200px list, that
				// means y below 200 or above 1000.
				scrollListBy(-10);
			} else if (y > getHeight() * 5 / 6) {
				scrollListBy(10);
			}
			invalidate();
			return;
		}
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			return;
		}
		// The target row is probed at the horizontal centre. Off any row, a point above the first
		// child maps to the first visible position, and anything else maps to the last visible
		// position.
		int to = pointToPosition(getWidth() / 2, y);
		if (to == INVALID_POSITION) {
			to = getChildCount() > 0 && y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		// Clamps to data rows. With 1 header, 5 items and no footers, getCount is 6, so `to` falls
		// in 1..5.
		to = Math.max(getHeaderViewsCount(), Math.min(to, getCount() - getFooterViewsCount() - 1));
		mDragChild.setAlpha(1f);
		mDragChild = null;
		mDragBitmap.recycle();
		mDragBitmap = null;
		invalidate();
		if (action == MotionEvent.ACTION_UP && to != mDragPosition && mDropListener != null) {
			// CANCEL still cleans up but never reports a drop. Both positions are given without
			// headers.
			mDropListener.drop(mDragPosition - getHeaderViewsCount(), to - getHeaderViewsCount());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffsetY, mPaint);
		}
	}
}
