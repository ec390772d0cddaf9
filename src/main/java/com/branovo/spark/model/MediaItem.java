package com.branovo.spark.model;

import java.io.Serializable;

/**
 * @Description: 帖子媒体项
 */
public class MediaItem implements Serializable
{
	/**
	 * @Fields type : 1图片，2视频
	 */
	public int type; //1图片，2视频
	/**
	 * @Fields image : ImageModel
	 */
	public ImageModel image;
	/**
	 * @Fields videourl : VideoUrl
	 */
	public VideoUrl videourl;
	/**
	 * @Fields id : 从哪个id发出
	 */
	public int id;//从哪个id发出
}
