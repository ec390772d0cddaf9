/*
 * Lets each row's front view slide left to uncover its back view. onInterceptTouchEvent records
 * the row under the down event, attaches click handling to its front and back, and takes over the
 * gesture once a mostly horizontal move passes the touch slop. onTouchEvent then drags the front
 * view and, on release, snaps it open or shut. At most one row is open at a time, tracked in
 * mOpenedFront and mOpenedPosition, and touching any other row only closes it.
 */
package com.branovo.spark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.branovo.spark.R;

/**
 * 左滑列表项显示后视图 (R.id.back) 的ListView, 前视图为 R.id.front; 回调位置含头部
 */
public class SwipeListView extends ListView {
	public static final int SWIPE_MODE_DEFAULT = -1;
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;
	public static final int SWIPE_ACTION_REVEAL = 0;
	public static final int SWIPE_ACTION_DISMISS = 1;

	private SwipeListViewListener mListener;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	/**
	 * Adapter position under the down event, or INVALID_POSITION when no row was hit.
	 */
	private int mDownPosition;
	/**
	 * mFrontView stays null when the touched row cannot be swiped, which keeps ACTION_MOVE from
	 * starting a drag.
	 */
	private View mFrontView, mBackView;
	/**
	 * Front translation at the down event, so dragging an already open row continues from its open
	 * offset.
	 */
	private float mStartTranslation;
	private boolean mSwiping;
	/**
	 * Front view left open after the last release; null when no row is open.
	 */
	private View mOpenedFront;
	private int mOpenedPosition;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 设置滑动监听 */
	public void setSwipeListViewListener(SwipeListViewListener listener) {
		mListener = listener;
	}

	/** 关闭已打开的项 */
	public void closeOpenedItems() {
		if (mOpenedFront != null) {
			// The front slides back over 200 ms, while the listener hears onClosed at once rather
			// than when the animation ends.
			mOpenedFront.animate().translationX(0).setDuration(200);
			mOpenedFront = null;
			if (mListener != null) {
				mListener.onClosed(mOpenedPosition, false);
			}
		}
	}

	private final OnClickListener mRowClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (v.getId() == R.id.back) {
				if (mListener != null) {
					mListener.onClickBackView(position);
				}
			} else if (v == mOpenedFront) {
				closeOpenedItems();
			} else if (mListener != null) {
				mListener.onClickFrontView(position);
			}
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mSwiping = false;
			mFrontView = null;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			// getChildAt takes an index among the visible children, hence the subtraction of the
			// first visible position.
			View child = mDownPosition == INVALID_POSITION ? null : getChildAt(mDownPosition - getFirstVisiblePosition());
			View front = child == null ? null : child.findViewById(R.id.front);
			if (mOpenedFront != null && front != mOpenedFront) {
				// 触摸其他项时只关闭已打开的项
				closeOpenedItems();
				// Returning true takes this gesture away from the row's children, so tapping
				// another row while one is open closes it instead of clicking that row.
				return true;
			}
			if (front != null) {
				mBackView = child.findViewById(R.id.back);
				// Click listeners are attached on each touch of a row; the shared listener tells
				// back from front by the R.id.back id.
				front.setOnClickListener(mRowClickListener);
				if (mBackView != null) {
					mBackView.setOnClickListener(mRowClickListener);
					int mode = mListener == null ? SWIPE_MODE_DEFAULT : mListener.onChangeSwipeMode(mDownPosition);
					// Any mode other than SWIPE_MODE_NONE allows the swipe; with no listener the
					// mode is SWIPE_MODE_DEFAULT.
					mFrontView = mode == SWIPE_MODE_NONE ? null : front;
					mStartTranslation = front.getTranslationX();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// A swipe starts only when horizontal travel exceeds both the touch slop and the
			// vertical travel, e.g. dx -20 and dy 5 with a slop of 8; mostly vertical moves stay
			// with normal list scrolling.
			if (mFrontView != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				// Keeps ancestors from taking over the horizontal drag once this list has claimed
				// it.
				getParent().requestDisallowInterceptTouchEvent(true);
				if (mListener != null) {
					// The last argument is true for a rightward move.
					mListener.onStartOpen(mDownPosition, SWIPE_ACTION_REVEAL, dx > 0);
				}
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwiping) {
			return super.onTouchEvent(ev);
		}
		// The back view's width is how far the front may slide.
		int width = mBackView.getWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Clamped to the range from -width to 0, so the front only moves left; e.g. width 200,
			// start 0, finger moved -250 gives -200.
			float x = Math.max(-width, Math.min(0, mStartTranslation + ev.getX() - mDownX));
			mFrontView.setTranslationX(x);
			if (mListener != null) {
				mListener.onMove(mDownPosition, x);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			// A copied CANCEL is given to ListView so it drops the pressed state and any click or
			// scroll pending from this gesture.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			// Opens when dragged past half the back width: with width 200, a translation of -120
			// animates to -200, while -80 snaps back to 0.
			if (mFrontView.getTranslationX() < -width / 2f) {
				mFrontView.animate().translationX(-width).setDuration(200);
				mOpenedFront = mFrontView;
				mOpenedPosition = mDownPosition;
				if (mListener != null) {
					mListener.onOpened(mDownPosition, false);
				}
			} else {
				mFrontView.animate().translationX(0).setDuration(200);
				// Only the row that was already open reports onClosed when it snaps back; a closed
				// row that returns to 0 raises no event.
				if (mOpenedFront == mFrontView) {
					mOpenedFront = null;
					if (mListener != null) {
						mListener.onClosed(mDownPosition, false);
					}
				}
			}
			break;
		}
		return true;
	}
}
