package com.branovo.spark.model;

/**
 * @Description: 排行列表单项
 */
@SuppressWarnings("serial")
public class RankListItem
{
	/**
	 * @Fields @id : id
	 */
	private int id;
	/**
	 * @Fields @rankNum : 排行位置
	 */
	private int rankNum;
	/**
	 * @Fields @rankType : 排行类型
	 */
	private int rankType;
	/**
	 * @Fields @imageUrl : 图片路径
	 */
	private String imageUrl;
	/**
	 * @Fields @rankTitle : 排行标题
	 */
	private String rankTitle;
	/**
	 * @Fields @userName : 用户名
	 */
	private String userName;
	/**
	 * @Fields @clickNum : 总数
	 */
	private String clickNum;
	/**
	 * @return id
	 */
	public int getId()
	{
		return id;
	}

	/**
	 * @param id 要设置的 id
	 */
	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * @return rankNum
	 */
	public int getRankNum()
	{
		// rankNum is the position value as set; nothing here ties it to any list order.
		return rankNum;
	}

	/**
	 * @param rankNum 要设置的 rankNum
	 */
	public void setRankNum(int rankNum)
	{
		this.rankNum = rankNum;
	}

	/**
	 * @return rankType
	 */
	public int getRankType()
	{
		return rankType;
	}

	/**
	 * @param rankType 要设置的 rankType
	 */
	public void setRankType(int rankType)
	{
		this.rankType = rankType;
	}

	/**
	 * @return imageUrl
	 */
	public String getImageUrl()
	{
		return imageUrl;
	}

	/**
	 * @param imageUrl 要设置的 imageUrl
	 */
	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	/**
	 * @return rankTitle
	 */
	public String getRankTitle()
	{
		return rankTitle;
	}

	/**
	 * @param rankTitle 要设置的 rankTitle
	 */
	public void setRankTitle(String rankTitle)
	{
		this.rankTitle = rankTitle;
	}

	/**
	 * @return userName
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * @param userName 要设置的 userName
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 * @return clickNum
	 */
	public String getClickNum()
	{
		// clickNum is kept as a String, so ordering by it sorts as text: "9" comes after "10".
		return clickNum;
	}

	/**
	 * @param clickNum 要设置的 clickNum
	 */
	public void setClickNum(String clickNum)
	{
		this.clickNum = clickNum;
	}

	/**
	 * Copies all seven values as given, with no checks. The no-arg constructor leaves the strings
	 * null and the ints 0.
	 */
	public RankListItem(int id, int rankNum, int rankType, String imageUrl, String rankTitle,
			String userName, String clickNum)
	{
		super();
		this.id = id;
		this.rankNum = rankNum;
		this.rankType = rankType;
		this.imageUrl = imageUrl;
		this.rankTitle = rankTitle;
		this.userName = userName;
		this.clickNum = clickNum;
	}

	public RankListItem()
	{
		super();
	}

}
