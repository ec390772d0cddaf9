package com.branovo.spark.model;

/**
 * @Description: 兴趣排行榜
 */
public class InterestRankItem
{
	/**
	 * @Fields id : 兴趣id
	 */
	public int id = 0;
	/**
	 * @Fields name : 本周热门
	 */
	public String name = "";
	/**
	 * @Fields rankcount : rankcount
	 */
	public String rankcount = "";
	/**
	 * @Fields rankcountname : 单位标签
	 */
	public String rankcountname = "";
}
