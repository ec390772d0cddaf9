package com.branovo.spark.model;

import java.io.Serializable;

/**
 * @Description: 媒体模型  本地
 */

public class MediaModel implements Serializable
{
	/**
	 * @Fields url : media路径
	 */
	public String url = ""; 
    /**
     * @Fields size : 媒体大小
     */
    public String size = "";
    /**
     * @Fields status : 为true进行了web端请求
     */
	public boolean status = false;
	/**
	 * @Fields width : media宽度
	 */
	public int width = 0;
	/**
	 * @Fields hight : media高度
	 */
	public int hight = 0;


	/**
	 * @Fields time : 时长
	 */
	public int time;
	/**
	 * Sets only url and the dimensions. size stays "", status false and time 0. The height field
	 * is spelled hight.
	 */
	public MediaModel ( String url, int width, int height)
	{
		super();
		this.url = url;

		this.width = width;
		this.hight = height;
	}

	public MediaModel(String url, String size, boolean status,int width, int height, int time) {
		super();
		this.url = url;
		// A null size becomes "0" here, while the other constructor leaves size as "".
		if (size == null) {
			this.size = "0";
		}else {
			this.size = size;
		}
		this.status = status;

		this.width = width;
		this.hight = height;
		this.time = time;
	}

}
