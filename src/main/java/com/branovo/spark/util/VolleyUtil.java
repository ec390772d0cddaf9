/*
 * Holds one process-wide Volley RequestQueue and an ImageLoader that caches bitmaps in memory, in
 * a BitmapLruCache sized from the app's memory class. It can also delete Volley's disk cache
 * directory and report how much space that freed.
 */
package com.branovo.spark.util;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.spark.util.LogUtil;

import java.io.File;

// 单例设计模式，且为线程安全的
public class VolleyUtil {
	/** 图片缓存 */
	private BitmapLruCache mBitmapLruCache;
	/** LogCat CONSTANTS */
	private static final String TAG = "VolleyUtil";
	
	private ImageLoader mImageLoader;
	private Context mContext;
	private RequestQueue mRequestQueue;
	private final String DEFAULT_CACHE_DIR = "volley";
	private final static int RATE = 4;
	/** 
	 * 类的唯一实例 
	 */
	private static VolleyUtil instance;

	private VolleyUtil(Context context) {
		mContext = context;
		mRequestQueue = Volley.newRequestQueue(mContext);
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 获得系统分配给应用的内存大小
		int rateSize = am.getMemoryClass() / RATE;
		if (mBitmapLruCache == null) {
			mBitmapLruCache = new BitmapLruCache(rateSize * 1024 * 1024);
		}
		mImageLoader = new ImageLoader(mRequestQueue, mBitmapLruCache);
		LogUtil.i(TAG, "MyVolley初始化完成");
	}
	
	public BitmapLruCache getmBitmapLruCache() {
		return mBitmapLruCache;
	}

	public static synchronized VolleyUtil getInstance(Context ctx) {
		if (instance == null) {
			// Only the application context is kept, so the long-lived singleton holds no Activity.
			instance = new VolleyUtil(ctx.getApplicationContext());
		} else {
			LogUtil.i(TAG, "已经初始化过，不需要再次调用init()");
		}
		return instance;
	}
	public RequestQueue getRequestQueue() {
		throwIfNotInit();
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		throwIfNotInit();
		return mImageLoader;
	}

	private void throwIfNotInit() {
		if (instance == null) {
			throw new IllegalStateException("MyVolley尚未初始化，在使用前应该执行init()");
		}
	}
	
	/**
	 * 清理缓存
	 * @return 返回缓存大小
	 */
	public long clearCache() {
		// The size is measured before the delete. The method returns 0 when the directory is
		// missing or any step throws.
		long size = 0l;
		try {
			// "volley" is the directory name Volley's default disk cache uses under the app cache
			// directory.
			File dir = new File(mContext.getCacheDir(), DEFAULT_CACHE_DIR);
			if (dir.exists()) {
				size = SparkUtil.getFileSize(dir);
				SparkUtil.deleteFile(dir);
			}
		} catch (Exception ignored) {}
		return size;
	}
}
