/*
 * Places a menu frame behind a content frame and reveals the menu by moving the content to the
 * right by mOffset pixels. Every movement goes through setOffset, which also shows or hides the
 * menu, fades it by mFadeDegree and redraws the shadow along the content's left edge.
 * onInterceptTouchEvent detects a horizontal drag and onTouchEvent follows it. When the drag is
 * released, the menu settles through showMenu or showContent, which animate the offset to the menu
 * width or to zero. attachToActivity moves the activity's existing content views into the content
 * frame, so it must run after the activity has set its content.
 */
package com.spark.view.slidingmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 左侧滑出菜单，菜单位于内容下方，内容向右滑开时显示.
 */
public class SlidingMenu extends FrameLayout {

	/** 触摸模式：0 仅左边缘可拖出菜单，1 内容任意位置可拖出菜单 */
	private static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1;

	private FrameLayout mMenuFrame, mContentFrame;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mShadowWidth, mEdgeWidth, mTouchSlop;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	/** 内容向右移动的距离 */
	private float mOffset;
	private boolean mMenuShowing, mDragging, mCanDrag;
	private float mDownX, mDownY, mLastX;
	private ValueAnimator mAnimator;

	public SlidingMenu(Context context) {
		super(context);
		mMenuFrame = new FrameLayout(context);
		// The menu starts hidden because the content starts at offset 0 and covers it. setOffset
		// switches it on once the offset is above zero.
		mMenuFrame.setVisibility(INVISIBLE);
		addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mContentFrame = new FrameLayout(context);
		// Added second, so it is drawn above the menu and gets touches before the menu does.
		addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// This is the edge strip for the margin touch mode, converted from 20 dp to pixels. At
		// density 2 it is 40 px.
		mEdgeWidth = (int) (20 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	/** 菜单位置，只支持 0 (左侧) */
	public void setMode(int mode) {
	}

	/** 设置内容上的触摸模式：0 仅左边缘，1 全屏 */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** 设置阴影宽度 */
	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/** 设置菜单与内容之间的阴影 */
	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** 设置菜单打开时内容露出的宽度 */
	public void setBehindOffsetRes(int resId) {
		((LayoutParams) mMenuFrame.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
		// The right margin narrows the menu frame, and getMenuWidth reads that width, so it also
		// limits how far the content slides. For example, on a 480 px screen with a 60 px margin,
		// the menu is 420 wide and 60 px of content stays visible.
		mMenuFrame.requestLayout();
	}

	/** 设置菜单打开过程中的淡入程度 (0~1) */
	public void setFadeDegree(float degree) {
		// setOffset turns this into alpha = 1 - degree × (1 - openFraction). With a degree of
		// 0.35, a closed menu is at 0.65, half open is 0.825 and fully open is 1.
		mFadeDegree = degree;
	}

	/** 把 Activity 的内容放入滑动内容层，并替换为本视图 (slideStyle 只支持 1: 滑动内容) */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Always takes index 0, because each removal shifts the remaining children down. This
		// moves all of them in their original order.
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mContentFrame.addView(child);
		}
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		// Gives the content frame the theme's window background so it is opaque and hides the menu
		// beneath it.
		mContentFrame.setBackground(a.getDrawable(0));
		a.recycle();
		// After the loop this view is the content container's only child and holds the original
		// views.
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 设置菜单布局 */
	public void setMenu(int layoutResId) {
		mMenuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mMenuFrame, true);
	}

	/** 菜单是否显示 */
	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/** 打开菜单 */
	public void showMenu() {
		mMenuShowing = true;
		// The target is the menu frame's laid-out width, which is zero before the first layout.
		animateTo(getMenuWidth());
	}

	/** 关闭菜单，显示内容 */
	public void showContent() {
		mMenuShowing = false;
		animateTo(0);
	}

	private int getMenuWidth() {
		return mMenuFrame.getWidth();
	}

	private void animateTo(float target) {
		if (mAnimator != null) {
			// Cancels any running animation so that two animators never write the offset at the
			// same time.
			mAnimator.cancel();
		}
		// Starts from the current offset, so an animation that interrupts a drag or another
		// animation continues from where the content is.
		mAnimator = ValueAnimator.ofFloat(mOffset, target);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setOffset(float offset) {
		mOffset = offset;
		mContentFrame.setTranslationX(offset);
		// Before layout the menu width is 0, and the fraction is forced to 0 to avoid dividing by
		// zero.
		float percent = getMenuWidth() == 0 ? 0 : offset / getMenuWidth();
		mMenuFrame.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		mMenuFrame.setAlpha(1 - mFadeDegree * (1 - percent));
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadowDrawable != null && mOffset > 0) {
			// The shadow fills the mShadowWidth-wide strip just left of the content's moved edge.
			// With an offset of 300 and a width of 10, that is x 290 to 300 across the full
			// height.
			mShadowDrawable.setBounds((int) mOffset - mShadowWidth, 0, (int) mOffset, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// mDownX and mDownY are for the direction and slope tests. mLastX is where each
			// incremental drag delta is measured from.
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// A drag may start only when the menu is open (it can then be dragged shut from
			// anywhere), in full-screen mode, or when the touch went down inside the left edge
			// strip.
			mCanDrag = mMenuShowing || mTouchModeAbove == TOUCHMODE_FULLSCREEN || mDownX < mEdgeWidth;
			// 菜单打开时点在内容上：拦截，用于关闭菜单
			return mMenuShowing && mDownX >= mOffset;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// Dragging starts only when the horizontal travel passes the touch slop, is larger
			// than the vertical travel, and points the right way: left to close, right to open.
			// With a slop of 16 and the menu closed, dx 20 and dy 5 starts a drag, while dx -20
			// does not.
			if (mCanDrag && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
					&& (mMenuShowing ? dx < 0 : dx > 0)) {
				mDragging = true;
				// Resetting mLastX here keeps the slop distance already travelled from being added
				// as a sudden jump.
				mLastX = ev.getX();
			}
			// Returning true takes the rest of the gesture away from the child views.
			return mDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mCanDrag = mMenuShowing || mTouchModeAbove == TOUCHMODE_FULLSCREEN || mDownX < mEdgeWidth;
			// Claiming the down event keeps this view receiving the gesture when no child consumed
			// it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				// Drag detection is shared with the intercept path, so a gesture that reaches here
				// undecided can still become a drag.
				onInterceptTouchEvent(ev);
			} else {
				if (mAnimator != null) {
					// The finger takes over from any animation that is still running.
					mAnimator.cancel();
				}
				// Applies the finger's movement since the last event, clamped between 0 and the
				// menu width. For example, an offset of 100 plus a 30 px move gives 130.
				setOffset(Math.min(Math.max(mOffset + ev.getX() - mLastX, 0), getMenuWidth()));
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// On release the menu settles to the nearer end. With a menu 400 wide, an offset
				// of 210 is more than 200, so it opens.
				if (mOffset > getMenuWidth() / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mMenuShowing && ev.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return true;
	}
}
