package com.branovo.spark.model;

import java.io.Serializable;

/**
 * @Description: 排行榜范围
 */
@SuppressWarnings("serial")
public class RankRangeItem implements Serializable
{
    /**
     * @Fields id : 项的id看需求应用
     */
	public int id = 0;

	/**
	 * @Fields name : 标题
	 */
	public String name = "";

}
