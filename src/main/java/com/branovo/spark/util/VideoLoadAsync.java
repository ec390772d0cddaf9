/*
 * Loads a video's thumbnail from a file path and shows it in an ImageView. doInBackground takes
 * the path as its first argument, checks the shared bitmap LRU cache when caching is on, and
 * otherwise builds the thumbnail with thumbnail() and caches it under the path. onPostExecute sets
 * the bitmap only while the view's tag still equals that path, so callers must tag the view with
 * the path before starting the task.
 */
package com.branovo.spark.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * 异步加载视频缩略图
 */
public class VideoLoadAsync extends MediaAsync<String, Void, Bitmap> {
	private final Context mContext;
	private final ImageView mImageView;
	private final boolean mIsCache;
	private final int mWidth;
	private final int mHeight;
	/**
	 * Set in doInBackground and compared with the view tag in onPostExecute.
	 */
	private String mPath;

	/** @param isCache 是否使用图片内存缓存 */
	public VideoLoadAsync(Context context, ImageView imageView, boolean isCache, int width, int height) {
		mContext = context.getApplicationContext();
		mImageView = imageView;
		mIsCache = isCache;
		mWidth = width;
		mHeight = height;
	}

	/** 取视频帧并裁剪为指定宽高 */
	static Bitmap thumbnail(String path, int width, int height) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		// A null frame, for example from an unreadable file, yields null, so nothing is cached or
		// shown. Otherwise the frame is scaled and cropped to width by height, and
		// OPTIONS_RECYCLE_INPUT recycles the intermediate frame.
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		mPath = params[0];
		BitmapLruCache cache = mIsCache ? VolleyUtil.getInstance(mContext).getmBitmapLruCache() : null;
		Bitmap bitmap = cache == null ? null : cache.get(mPath);
		if (bitmap == null) {
			bitmap = thumbnail(mPath, mWidth, mHeight);
			if (cache != null && bitmap != null) {
				cache.put(mPath, bitmap);
			}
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
