/*
 * Does the same load, caching and tag check as AsyncImageLoad, but takes the bitmap from
 * VideoLoadAsync.thumbnail sized to the given width and height.
 */
package com.branovo.spark.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 异步加载本地视频缩略图，先显示占位图，加载后按路径缓存
 */
public class AsyncVideoLoad extends AsyncImageLoad {
	private final int mHeight;

	public AsyncVideoLoad(Bitmap placeholder, int width, int height, BitmapLruCache cache, ImageView imageView) {
		super(placeholder, width, cache, imageView);
		mHeight = height;
	}

	@Override
	protected Bitmap load(String path) {
		return VideoLoadAsync.thumbnail(path, mWidth, mHeight);
	}
}
