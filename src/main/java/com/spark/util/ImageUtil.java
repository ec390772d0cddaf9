/*
 * Renders a Drawable into a new ARGB bitmap at its intrinsic size, and decodes a resource bitmap
 * in a compact pixel format.
 */
package com.spark.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * 图片工具.
 */
public class ImageUtil {

	/** Drawable转Bitmap(按固有尺寸) */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Drawables with no intrinsic size, such as colours, report -1, so the size is clamped to
		// at least 1x1 and createBitmap accepts it.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, or the drawable paints nothing into the canvas.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 以省内存方式(RGB_565)读取图片资源 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel and drops alpha, so transparent areas will not stay
		// transparent.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}
}
