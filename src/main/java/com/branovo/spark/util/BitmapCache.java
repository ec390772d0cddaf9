/*
 * Keeps downsampled album thumbnails in a memory cache keyed by the source path. displayBmp
 * answers a cache hit at once, on the calling thread. On a miss it decodes on the AsyncTask pool
 * and posts the callback to the main thread. If neither file decodes, the callback never runs.
 */
package com.branovo.spark.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 本地相册缩略图加载与缓存
 */
public class BitmapCache {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * The budget is one eighth of the maximum heap in bytes, e.g. 32 MB for a 256 MB heap. sizeOf
	 * counts pixel bytes to match.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	/** 加载回调(主线程)，params[0]为原图路径 */
	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/** 显示图片：有缩略图用缩略图，否则采样解码原图 */
	public void displayBmp(final ImageView imageView, final String thumbPath, final String sourcePath, final ImageCallback callback) {
		Bitmap bitmap = mCache.get(sourcePath);
		if (bitmap != null) {
			callback.imageLoad(imageView, bitmap, sourcePath);
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// A missing or undecodable thumbnail falls back to the source file. Both are
				// downsampled toward a width of 256 pixels.
				Bitmap bmp = FileUtils.isFileExists(thumbPath) ? MediaAsync.decodeFile(thumbPath, 256) : null;
				if (bmp == null) {
					bmp = MediaAsync.decodeFile(sourcePath, 256);
				}
				if (bmp == null) {
					return;
				}
				// The bitmap is stored under sourcePath even when it came from the thumbnail, so
				// the next displayBmp for that source gets a hit.
				mCache.put(sourcePath, bmp);
				final Bitmap result = bmp;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoad(imageView, result, sourcePath);
					}
				});
			}
		});
	}
}
