/*
 * Serves both as Volley's ImageCache and as the memory cache for local bitmaps, so the two share
 * one byte budget.
 */
package com.branovo.spark.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片内存缓存(Volley与本地图片共用)
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	/** @param maxSize 最大字节数 */
	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Counts pixel bytes, so maxSize is measured in bytes. For example, a 100x100 ARGB_8888
		// bitmap costs 40000.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
