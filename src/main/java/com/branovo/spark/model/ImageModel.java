package com.branovo.spark.model;

import java.io.Serializable;

/**
 * @Description: 图片模型
 */
public class ImageModel implements Serializable
{
	/**
	 * @Fields url 图片路径
	 */
    public String url = "";
    /**
     * @Fields width 宽
     */
	public int width;
	/**
	 * @Fields height 高
	 */
	public int height;
    /**
     * @Fields mimetype 类型
     */
	public int mimetype;
}
