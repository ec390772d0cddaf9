/*
 * A comment record that can be passed in Intents and Bundles because it is Serializable. parent
 * points to another CommentItem, so a reply carries the comment it answers.
 */
package com.branovo.spark.model;

import java.io.Serializable;

/**
 * @Title: CommentItem.java
 * @Description: 评论
 */
public class CommentItem implements Serializable
{
    public User user;

    public TopicListItem thread;

    public int id;

    public int iscomment;

    public String content;

    public CommentItem parent;

    public int level;

    public int top;

    public String time;

    /**
     * Defaults to 0 when the data does not set it.
     */
    public int istop = 0;

}
