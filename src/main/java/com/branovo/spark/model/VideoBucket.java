/*
 * Folder of local videos identified by bucketId alone: equals and hashCode ignore the name, list
 * and count, so two buckets with the same id act as one in hash sets and maps.
 */
package com.branovo.spark.model;

import java.util.List;

public class VideoBucket {
	public int bucketId;
	public String bucketName;
	public List<MediaModel> videoList;
	public int count = 0;

	public VideoBucket() {

	}

	public VideoBucket(int bucketId, String bucketName,
			List<MediaModel> videoList) {
		super();
		this.bucketId = bucketId;
		// Null names become empty strings; the no-argument constructor leaves bucketName null.
		this.bucketName = ensureNotNull(bucketName);
		this.videoList = videoList;
	}

	/**
	 * 使用bucketId来作为hashCode
	 */
	@Override
	public int hashCode() {
		return bucketId;
	}

	/**
	 * 使用bucketId来区分两个文件夹
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof VideoBucket) {
			VideoBucket entry = (VideoBucket) o;
			return this.bucketId == entry.bucketId;
		}
		return false;
	}

	public static String ensureNotNull(String value) {
		return value == null ? "" : value;
	}

}
