/*
 * Adds pinch zoom, double-tap zoom and drag to an ImageView by driving its image matrix. A base
 * matrix fits the drawable into the view, a supplementary matrix holds the user's zoom and pan,
 * and applyMatrix combines them into the draw matrix after clamping so the image either covers the
 * view or stays centred. Touches feed a ScaleGestureDetector and a GestureDetector; update()
 * rebuilds the base and clears the user's changes whenever the drawable, scale type or view size
 * changes.
 */
package com.branovo.spark.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * 给ImageView加上双指缩放、双击缩放和拖动
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
	/**
	 * Multiples of the fitted size as held in mSuppMatrix; 1 means the image is just fitted.
	 */
	private static final float MIN_SCALE = 1f, MID_SCALE = 2f, MAX_SCALE = 3f;

	/** 单击图片的回调 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	/**
	 * Maps the drawable into the view at scale 1; rebuilt only by update().
	 */
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * User zoom and pan in view coordinates, applied after mBaseMatrix.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * mBaseMatrix followed by mSuppMatrix; the matrix actually set on the view.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * Reused by getDisplayRect, so its value changes on the next call.
	 */
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private ScaleType mScaleType = ScaleType.FIT_CENTER;
	private OnViewTapListener mViewTapListener;
	private View.OnLongClickListener mLongClickListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// MATRIX is needed for setImageMatrix to take effect.
		imageView.setScaleType(ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = getScale() * factor;
						// Clamps the step so the scale lands on the limit, e.g. at 2.8 a factor of
						// 1.2 would give 3.36, so the factor becomes 3 / 2.8, about 1.07.
						if (scale > MAX_SCALE) {
							factor = MAX_SCALE / getScale();
						} else if (scale < MIN_SCALE) {
							factor = MIN_SCALE / getScale();
						}
						// Scaling about the focal point keeps the spot between the fingers in
						// place.
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// Returning true on down lets the detector go on to report scrolls, taps
						// and long presses.
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						// Panning is skipped during a pinch so the two gestures do not fight.
						if (mScaleDetector.isInProgress()) {
							return true;
						}
						// dx and dy are the distance scrolled, opposite to the finger's motion,
						// hence the negation.
						mSuppMatrix.postTranslate(-dx, -dy);
						applyMatrix();
						// 已到左右边缘时让外层(ViewPager)接管滑动
						RectF rect = getDisplayRect();
						int width = mImageView.getWidth();
						// At fitted scale, or with the image edge already at the view edge in the
						// direction of travel, the parent may intercept again; e.g. dragging right
						// (dx < 0) with rect.left at 0.
						boolean atEdge = rect == null || getScale() <= MIN_SCALE
								|| (dx < 0 && rect.left >= 0) || (dx > 0 && rect.right <= width);
						ViewParent parent = mImageView.getParent();
						if (atEdge && parent != null) {
							parent.requestDisallowInterceptTouchEvent(false);
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Toggles between 1 and 2: below 2 zooms to 2, otherwise returns to 1,
						// e.g. 2.5 goes back to 1.
						float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
						float factor = target / getScale();
						mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
						applyMatrix();
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mViewTapListener != null) {
							mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						if (mLongClickListener != null) {
							mLongClickListener.onLongClick(mImageView);
						}
					}
				});
	}

	/** 设置单击回调 */
	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/** 设置长按回调 */
	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mLongClickListener = listener;
	}

	/** 设置初始的显示方式 (CENTER 或 FIT_CENTER) */
	public void setScaleType(ScaleType scaleType) {
		// MATRIX is refused because this class always uses it internally; setting the current type
		// again does nothing.
		if (scaleType != ScaleType.MATRIX && scaleType != mScaleType) {
			mScaleType = scaleType;
			update();
		}
	}

	/** 当前的缩放倍数 */
	public float getScale() {
		// Only the X scale is read; every scale applied here is uniform, so X and Y stay equal.
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/** 图片或大小改变后重新计算, 缩放复位 */
	public void update() {
		Drawable drawable = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		// Until the view has a size and the drawable an intrinsic width, both matrices stay
		// identity.
		if (drawable != null && viewWidth > 0 && drawable.getIntrinsicWidth() > 0) {
			int drawableWidth = drawable.getIntrinsicWidth();
			int drawableHeight = drawable.getIntrinsicHeight();
			// 加载动画等非位图按原大小居中
			if (mScaleType == ScaleType.CENTER || !(drawable instanceof BitmapDrawable)) {
				// Kept at intrinsic size and centred, e.g. a 100 px wide drawable in a 500 px view
				// is shifted 200 px right.
				mBaseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
			} else {
				// Fits the whole drawable inside the view, centred, keeping its aspect ratio.
				mBaseMatrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight),
						new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
			}
		}
		applyMatrix();
	}

	private RectF getDisplayRect() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mDrawMatrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/** 限制图片不离开视图后应用矩阵 */
	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		RectF rect = getDisplayRect();
		if (rect != null) {
			float dx = checkOffset(rect.left, rect.right, mImageView.getWidth());
			float dy = checkOffset(rect.top, rect.bottom, mImageView.getHeight());
			// The correction is also written into mSuppMatrix, so later gestures start from the
			// clamped position.
			mSuppMatrix.postTranslate(dx, dy);
			mDrawMatrix.postTranslate(dx, dy);
		}
		mImageView.setImageMatrix(mDrawMatrix);
	}

	/**
	 * Shift along one axis: an image no larger than the view is centred, e.g. size 1000 with edges
	 * at 100 and 700 gives (1000 - 600) / 2 - 100 = 100; a larger image has any gap at either edge
	 * closed, e.g. start 50 gives -50.
	 */
	private static float checkOffset(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			// Blocks the parent from intercepting from the first touch; onScroll lets it back in
			// at the image edges.
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consumes the event, so the view's own click and long-click handling never sees
		// these touches.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a change of size, not a move, triggers update().
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}
}
