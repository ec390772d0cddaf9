package com.branovo.spark.model;

/**
 * @Description: 排行榜项
 */
public class RankItem
{
	/**
	 * @Fields POST_TYPE : 帖子类型
	 */
    public static final int POST_TYPE = 1;
    /**
     * @Fields USER_TYPE : 用户类型
     */
    public static final int USER_TYPE = 2;
    /**
     * @Fields INTEREST_TYPE : 兴趣类型
     */
    public static final int INTEREST_TYPE = 3;
	/**
	 * @Fields id : 排行列表ID
	 */
	public int id = 0;
	/**
	 * @Fields type : 控制类型
	 */
	public int type = POST_TYPE;
	/**
	 * @Fields title : 排行列表标题
	 */
	public String title = "";

}
