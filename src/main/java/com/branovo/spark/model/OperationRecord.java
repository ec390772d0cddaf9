package com.branovo.spark.model;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 运营记录
 */
public class OperationRecord implements Serializable
{
	/**
	 * @Fields BANNER_TYPE : 运营- 1.横幅
	 */
    public static final int BANNER_TYPE   = 1;
    /**
     * @Fields TOPIC_TYPE : 运营- 2.话题
     */
    public static final int TOPIC_TYPE    = 2;
    /**
     * @Fields INTEREST_TYPE : 运营- 3.兴趣
     */
    public static final int INTEREST_TYPE = 3;
    /**
     * @Fields ESSENCE_TYPE : 运营- 4.精华
     */
    public static final int ESSENCE_TYPE  = 4;
    /**
     * @Fields BONUS_TYPE : 运营- 5.奖励
     */
    public static final int BONUS_TYPE    = 5;

    /**
     * @Fields type : 运营- 类型
     */
    public int type = BANNER_TYPE;
    /**
     * @Fields integral : 奖励
     */
    public List<Essence> integral;
    /**
     * @Fields topic :  话题
     */
    public TopicRightItem topic;
    /**
     * @Fields interest : 兴趣
     */
    public Interest interest;
    /**
     * @Fields essence : 精华
     */
    public Essence essence;

    /**
     * Prints only the type with no separator, so TOPIC_TYPE gives "type2". All other fields are
     * left out. StringBuffer gives the same result as StringBuilder here.
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("type" + type);
        return sb.toString();
    }

}
