/*
 * ViewPager whose touch handlers catch IllegalArgumentException thrown by the base class and then
 * return false.
 */
package com.branovo.spark.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 忽略多点缩放时 "pointerIndex out of range" 异常的ViewPager
 */
public class FixedViewPager extends ViewPager {
	public FixedViewPager(Context context) {
		super(context);
	}

	public FixedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The caught event counts as not intercepted, and onTouchEvent likewise reports it as
			// unhandled.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
