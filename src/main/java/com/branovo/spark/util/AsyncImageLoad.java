/*
 * Loads one local image on a background thread and caches it under its path. The image is shown
 * only if the target ImageView still carries that path as its tag. The placeholder is set at
 * construction, so callers must create the task on the main thread and tag the view before
 * executing it.
 */
package com.branovo.spark.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 异步加载本地图片，先显示占位图，加载后按路径缓存
 */
public class AsyncImageLoad extends MediaAsync<String, Void, Bitmap> {
	protected final int mWidth;
	private final BitmapLruCache mCache;
	private final ImageView mImageView;
	private String mPath;

	public AsyncImageLoad(Bitmap placeholder, int width, BitmapLruCache cache, ImageView imageView) {
		mWidth = width;
		mCache = cache;
		mImageView = imageView;
		imageView.setImageBitmap(placeholder);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Kept so that onPostExecute can compare it with the view's tag.
		mPath = params[0];
		Bitmap bitmap = load(mPath);
		if (bitmap != null) {
			mCache.put(mPath, bitmap);
		}
		return bitmap;
	}

	/** 读出 path 的位图 */
	protected Bitmap load(String path) {
		// Hook that AsyncVideoLoad replaces. The base version decodes downsampled toward mWidth.
		return decodeFile(path, mWidth);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A view that has since been reused for another path keeps its current image instead of
		// receiving this stale one.
		if (bitmap != null && mPath.equals(mImageView.getTag())) {
			mImageView.setImageBitmap(bitmap);
		}
	}
}
