/*
 * Reads the device media store into albums of images and albums of videos, grouping rows by bucket
 * id and listing items newest-modified first. The singleton holds the application's
 * ContentResolver, so init must run before any query. Each public call runs fresh queries and
 * builds new lists, so nothing is cached between calls and callers own what they receive. The
 * per-album methods reuse the same query code with a bucket filter and take the single album that
 * results.
 */
package com.branovo.spark.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.branovo.spark.model.ImageBucket;
import com.branovo.spark.model.ImageItem;
import com.branovo.spark.model.MediaModel;
import com.branovo.spark.model.VideoBucket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从媒体库读取相册(图片、视频)，每次调用返回新的列表
 */
public class SparkAlbumHelper {
	private static SparkAlbumHelper mInstance;
	private ContentResolver mResolver;

	/** 获取唯一实例 */
	public static synchronized SparkAlbumHelper getHelper() {
		if (mInstance == null) {
			mInstance = new SparkAlbumHelper();
		}
		return mInstance;
	}

	/** 初始化 */
	public void init(Context context) {
		// Uses the application context, so the singleton does not keep an activity alive.
		mResolver = context.getApplicationContext().getContentResolver();
	}

	/** 按相册分组的图片列表 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// The LinkedHashMap keeps albums in the order they are first met. Rows arrive newest
		// first, so the album holding the most recently changed image comes first.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		queryImages(null, null, buckets);
		return new ArrayList<ImageBucket>(buckets.values());
	}

	/** 某相册的图片 */
	public List<ImageItem> refreshByBucketId(String bucketId) {
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		queryImages(MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{bucketId}, buckets);
		// The bucket filter leaves at most one album. With no match, a new empty list is returned
		// rather than null.
		return buckets.isEmpty() ? new ArrayList<ImageItem>() : buckets.values().iterator().next().imageList;
	}

	/** 按相册分组的视频列表 */
	public List<VideoBucket> getVideoBucketList() {
		Map<Integer, VideoBucket> buckets = new LinkedHashMap<Integer, VideoBucket>();
		queryVideos(null, null, buckets);
		return new ArrayList<VideoBucket>(buckets.values());
	}

	/** 某相册的视频 */
	public List<MediaModel> getVideoByBuckeId(String bucketId) {
		Map<Integer, VideoBucket> buckets = new LinkedHashMap<Integer, VideoBucket>();
		queryVideos(MediaStore.Video.Media.BUCKET_ID + "=?", new String[]{bucketId}, buckets);
		// Works as for images: an album with no videos yields a new empty list.
		return buckets.isEmpty() ? new ArrayList<MediaModel>() : buckets.values().iterator().next().videoList;
	}

	private void queryImages(String selection, String[] args, Map<String, ImageBucket> buckets) {
		// Maps image id to thumbnail path. The whole map is read before the images so each image
		// can find its thumbnail; an image without one gets null.
		Map<String, String> thumbs = new HashMap<String, String>();
		Cursor c = mResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA}, null, null, null);
		// A null cursor only means there are no thumbnails; the images are still read.
		if (c != null) {
			while (c.moveToNext()) {
				thumbs.put(c.getString(0), c.getString(1));
			}
			c.close();
		}
		c = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, selection, args, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = c.getString(0);
			item.imagePath = c.getString(3);
			item.size = String.valueOf(c.getLong(4));
			// Both ids are read as strings, so the thumbnail table's IMAGE_ID keys match the image
			// table's _ID.
			item.thumbnailPath = thumbs.get(item.imageId);
			ImageBucket bucket = buckets.get(c.getString(1));
			if (bucket == null) {
				bucket = new ImageBucket();
				// The album is created from its first image, taking its id and display name from
				// that row.
				bucket.id = c.getString(1);
				bucket.bucketName = c.getString(2);
				bucket.imageList = new ArrayList<ImageItem>();
				buckets.put(bucket.id, bucket);
			}
			bucket.imageList.add(item);
			// By the end, count equals the size of imageList.
			bucket.count++;
		}
		c.close();
	}

	private void queryVideos(String selection, String[] args, Map<Integer, VideoBucket> buckets) {
		Cursor c = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION}, selection, args, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			// Videos are grouped by the int bucket id, while images use the string one.
			VideoBucket bucket = buckets.get(c.getInt(0));
			if (bucket == null) {
				bucket = new VideoBucket(c.getInt(0), c.getString(1), new ArrayList<MediaModel>());
				buckets.put(bucket.bucketId, bucket);
			}
			// Passes the path, the size as text, false, and then the width, height and duration
			// read from the row.
			bucket.videoList.add(new MediaModel(c.getString(2), String.valueOf(c.getLong(3)), false, c.getInt(4), c.getInt(5), c.getInt(6)));
			bucket.count++;
		}
		c.close();
	}
}
