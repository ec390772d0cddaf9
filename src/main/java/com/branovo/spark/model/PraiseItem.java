/*
 * Pairs the user who gave a praise with the post that was praised.
 */
package com.branovo.spark.model;

/**
 * @Description: 赞项
 */

public class PraiseItem {
    public User user;
    public TopicListItem topicItem;
}
