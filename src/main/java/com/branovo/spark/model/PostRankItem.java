package com.branovo.spark.model;

/**
 * @Description: 热帖排行榜
 */
public class PostRankItem
{

    /**
     * @Fields id : 帖子id
     */
	public int id = 0;
    /**
     * @Fields title : 帖子标题
     */
	public String title = "";
    /**
     * @Fields time : 时间
     */
	public String time = "";
    /**
     * @Fields rankcount : 排名总数
     */
	public String rankcount = "";
    /**
     * @Fields rankcountname : RankCount标签
     */
	public String rankcountname = "";
	/**
	 * @Fields user 用户
	 */
	public User user;
	/**
	 * @Fields image 主帖的第一张图片
	 */
	public ImageModel image;
}
