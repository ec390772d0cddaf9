/*
 * A notification whose int type, one of the six constants, tells which payload field belongs to
 * it: thread, integral, editor, message or topic. The type defaults to 1, the same value as
 * ADMIN_MSG.
 */
package com.branovo.spark.model;

/**
 * @Title: NoticeItem.java
 * @Description: 通知
 */
public class NoticeItem
{
    
    public static final int ADMIN_MSG = 1;

    public static final int RECOMMEND_MSG = 2;

    public static final int TOPIC_MSG = 3;

    public static final int BONUS_MSG = 4;

    public static final int ESSENCE_MSG = 5;

    public static final int STATE_MSG = 6;

    /**
     * Stays ADMIN_MSG unless the data sets another type.
     */
    public int type = 1;

    // 1. 管理员消息 2. 推荐帖子 3. 官方话题 4，奖励自己 5.获得精华 6.弹性状态
    public TopicListItem thread;

    public IntegralItem integral;

    public EditorItem editor;

    public MessageItem message;

    public TopicRightItem topic;

    public String time = "";
}
