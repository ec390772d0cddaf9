/*
 * One local image with its id, thumbnail path, full path and size; it is Serializable and starts
 * unselected.
 */
package com.branovo.spark.model;

import java.io.Serializable;

/**
 * @Title: ImageItem.java
 * @Description: 图片项Model
 */
public class ImageItem implements Serializable
{
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public String size;
	public boolean isSelected = false;
}
