/*
 * Groups everything a post detail screen loads: the thread, wrapped pages of praising users and
 * comments, operation records, and two classification lists.
 */
package com.branovo.spark.model;

import java.util.List;

/**
 * @Description: 帖子详情容器类
 */

public class FinalPostModel
{
    public TopicListItem thread;

    public UniversalModel<User> praise;

    public UniversalModel<CommentItem> comment;

    public List<OperationRecord> behavior;

    public PostClassify topic;

    public PostClassify interest;
}
