/*
 * Draws the checked state as a sliding switch built from five bitmaps, all sized in the mask's
 * pixels and scaled to the view. The strip under the knob is clipped to the mask's shape, the
 * frame is drawn over it, and the knob goes on top, placed by the checked state or, while
 * dragging, by the finger. A drag sets the state by which half the knob ends in; a tap goes
 * through performClick instead.
 */
package com.spark.view.sliding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

/**
 * 滑动开关按钮.
 */
public class AbSlidingButton extends CompoundButton {

	/**
	 * Until setImageResource sets these, the button keeps CompoundButton's own sizing, drawing and
	 * touch handling.
	 */
	private Bitmap mBottom, mFrame, mMask, mUnpressed, mPressed;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * SRC_IN keeps new pixels only where the layer already has alpha, which clips the strip to the
	 * mask.
	 */
	private PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	private boolean mTouching, mDragging;
	private float mDownX;
	/** 拖动中滑块的左边位置，不拖动时为 -1 */
	private float mDragKnobX = -1;

	public AbSlidingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Removes the default check mark so only the custom bitmaps show.
		setButtonDrawable(null);
	}

	/** 设置底图、边框、遮罩、滑块常态和按下的图片 */
	public void setImageResource(int bottom, int frame, int mask, int unpressed, int pressed) {
		mBottom = BitmapFactory.decodeResource(getResources(), bottom);
		mFrame = BitmapFactory.decodeResource(getResources(), frame);
		mMask = BitmapFactory.decodeResource(getResources(), mask);
		mUnpressed = BitmapFactory.decodeResource(getResources(), unpressed);
		mPressed = BitmapFactory.decodeResource(getResources(), pressed);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMask == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// The view asks for the mask's size, resolved against the parent's specs.
			setMeasuredDimension(resolveSize(mMask.getWidth(), widthMeasureSpec), resolveSize(mMask.getHeight(), heightMeasureSpec));
		}
	}

	/** 滑块可移动的最大距离 */
	private float getMaxKnobX() {
		// How far the knob can travel, e.g. a 100px mask and a 40px knob give 60.
		return mMask.getWidth() - mUnpressed.getWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMask == null) {
			return;
		}
		// After scaling, all coordinates below are in mask pixels.
		canvas.scale(getWidth() / (float) mMask.getWidth(), getHeight() / (float) mMask.getHeight());
		float knobX = mDragKnobX >= 0 ? mDragKnobX : (isChecked() ? getMaxKnobX() : 0);
		// The strip is placed so its right edge sits knobX past the mask's right edge: with a
		// 100px mask, a 160px strip and 60px of travel, it is drawn at -60 when off and at 0 when
		// on.
		int layer = canvas.saveLayer(0, 0, mMask.getWidth(), mMask.getHeight(), null);
		canvas.drawBitmap(mMask, 0, 0, mPaint);
		mPaint.setXfermode(mXfermode);
		canvas.drawBitmap(mBottom, knobX + mMask.getWidth() - mBottom.getWidth(), 0, mPaint);
		// The xfermode is cleared so the frame and knob draw normally outside the layer.
		mPaint.setXfermode(null);
		canvas.restoreToCount(layer);
		canvas.drawBitmap(mFrame, 0, 0, mPaint);
		canvas.drawBitmap(mTouching ? mPressed : mUnpressed, knobX, 0, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMask == null || !isEnabled()) {
			return super.onTouchEvent(event);
		}
		// Converts finger travel in view pixels into mask pixels.
		float scale = mMask.getWidth() / (float) getWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			mTouching = true;
			mDragging = false;
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mDownX;
			// Once past the slop, the gesture stays a drag until the next down.
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mDragging = true;
			}
			if (mDragging) {
				// The knob starts from the current state's end and follows the finger, clamped to
				// 0..max.
				float start = isChecked() ? getMaxKnobX() : 0;
				mDragKnobX = Math.min(Math.max(start + dx * scale, 0), getMaxKnobX());
			}
			break;
		case MotionEvent.ACTION_UP:
			mTouching = false;
			if (mDragging) {
				// Past half the travel means checked, e.g. 35 of 60.
				boolean checked = mDragKnobX > getMaxKnobX() / 2;
				mDragKnobX = -1;
				setChecked(checked);
			} else {
				// A touch that never became a drag is treated as a click, which for a
				// CompoundButton toggles the state.
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			// A cancel discards the drag and leaves the state as it was.
			mDragKnobX = -1;
			break;
		}
		invalidate();
		return true;
	}
}
