/*
 * Reports the soft keyboard being shown or hidden by watching this layout's own height. When the
 * window resizes for the keyboard, onSizeChanged sees the height shrink or grow and passes
 * KEYBOARD_STATE_SHOW or KEYBOARD_STATE_HIDE to the single listener set through
 * setOnkeyboarddStateListener.
 */
package com.branovo.spark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 通过高度变化判断软键盘弹出/收起的布局 (需要 adjustResize)
 */
public class InputMethodLayout extends RelativeLayout {
	/** 软键盘弹出 */
	public static final int KEYBOARD_STATE_SHOW = -3;
	/** 软键盘收起 */
	public static final int KEYBOARD_STATE_HIDE = -2;

	private onKeyboardsChangeListener mListener;

	/** 软键盘状态回调 */
	public interface onKeyboardsChangeListener {
		void onKeyBoardStateChange(int state);
	}

	public InputMethodLayout(Context context) {
		super(context);
	}

	public InputMethodLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputMethodLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 设置软键盘状态监听 */
	public void setOnkeyboarddStateListener(onKeyboardsChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, so the initial sizing is never reported, and width-only
		// changes are ignored as well.
		if (oldh == 0 || h == oldh || mListener == null) {
			return;
		}
		// A shrinking height means the keyboard took space, e.g. 1800 to 1100 gives SHOW and 1100
		// back to 1800 gives HIDE.
		mListener.onKeyBoardStateChange(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
	}
}
