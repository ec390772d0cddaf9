/*
 * Image view that clips its drawing to the oval inscribed in its bounds, so a square view shows a
 * circle.
 */
package com.branovo.spark.view.roundimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.branovo.spark.view.FilterImageView;

/**
 * 圆形显示的网络图片
 */
public class RoundedImageView extends FilterImageView {
	private final Path mClipPath = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on every draw so it follows the current size; a non-square view gives an
		// ellipse.
		mClipPath.reset();
		mClipPath.addOval(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		// The clip is set before super.onDraw so the image is drawn only inside the oval.
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
	}
}
