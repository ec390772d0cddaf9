/*
 * Groups picked images under a bucket name and id; count starts at 0 and is not derived from
 * imageList.
 */
package com.branovo.spark.model;

import java.util.List;

public class ImageBucket {
    public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
    public String id;
}
