/*
 * Image view that hands zoom, pan, tap and long press to a PhotoViewAttacher created at
 * construction. The overrides forward scale type and listeners to the attacher and make it
 * recompute after every new image.
 */
package com.branovo.spark.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.branovo.spark.view.FilterImageView;

/**
 * 可缩放的网络图片
 */
public class PhotoView extends FilterImageView {
	private PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The attacher switches this view to MATRIX scaling and installs itself as touch and
		// layout listener.
		mAttacher = new PhotoViewAttacher(this);
	}

	/** 单击图片的回调 */
	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		// The attacher consumes all touches, so long press is detected by its gesture detector and
		// the listener is given to it instead of the view.
		mAttacher.setOnLongClickListener(listener);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// mAttacher is still null while the superclass constructor runs, so any call made then
		// goes straight to ImageView.
		if (mAttacher == null) {
			super.setScaleType(scaleType);
		} else {
			mAttacher.setScaleType(scaleType);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mAttacher != null) {
			// A new image resets zoom and is fitted again.
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}
}
