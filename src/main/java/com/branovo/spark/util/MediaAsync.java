/*
 * Serves as the base type for tasks that load local media, and holds the shared two-pass decoder
 * that shrinks images by powers of two.
 */
package com.branovo.spark.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * 本地媒体异步加载的基类，THREAD_POOL_EXECUTOR可并行执行
 */
public abstract class MediaAsync<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/** 按目标宽度采样解码本地图片 */
	static Bitmap decodeFile(String path, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size while the halved width still reaches the target. Example: 2000
		// wide with target 256 gives 1000 at size 2 and 500 at size 4; size 8 would give 250, so 4
		// is kept. A width of 0 or less skips sampling.
		while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
