package com.branovo.spark.model;

import java.io.Serializable;

/**
 * @Description: 推送模型
 */
public class PushModel implements Serializable
{
    /**
     * @Fields commentpush : 评论
     */
    public int commentpush;
    /**
     * @Fields replypush : 回复
     */
    public int replypush;
    /**
     * @Fields followpush : 关注
     */
    public int followpush;
    /**
     * @Fields adminbehaviorpush : 系统
     */
    public int adminbehaviorpush;
    /**
     * @Fields praisepush : 赞
     */
    public int praisepush;
}
