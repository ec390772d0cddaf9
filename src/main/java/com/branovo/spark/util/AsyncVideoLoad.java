package com.branovo.spark.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 异步加载本地视频缩略图，先显示占位图，加载后按路径缓存
 */
public class AsyncVideoLoad extends MediaAsync<String, Void, Bitmap> {
	private final int mWidth;
	private final int mHeight;
	private final BitmapLruCache mCache;
	private final ImageView mImageView;
	private String mPath;

	public AsyncVideoLoad(Bitmap placeholder, int width, int height, BitmapLruCache cache, ImageView imageView) {
		mWidth = width;
		mHeight = height;
		mCache = cache;
		mImageView = imageView;
		imageView.setImageBitmap(placeholder);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		mPath = params[0];
		Bitmap bitmap = VideoLoadAsync.thumbnail(mPath, mWidth, mHeight);
		if (bitmap != null) {
			mCache.put(mPath, bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && mPath.equals(mImageView.getTag())) {
			mImageView.setImageBitmap(bitmap);
		}
	}
}
