package com.branovo.spark.model;

public class SlideItem {
	public static final int TOPIC_TYPE = 1; // type:"1" 打开话题
	public static final int INTEREST_TYPE = 2; // type:"2" 打开兴趣
	public static final int POST_TYPE = 3; // type:"3" 打开兴趣点阅读
	public static final int URL_TYPE = 4; // type:"4" 打开网页

	/**
	 * type defaults to 1, so a slide with no type set opens a topic.
	 */
	public int type = 1;
	public String url = "";
	public int id;
	public ImageModel image;
}
