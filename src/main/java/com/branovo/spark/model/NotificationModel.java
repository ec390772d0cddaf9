/*
 * Holds one custom push message in public fields, with the related user, thread and comment
 * attached.
 */
package com.branovo.spark.model;

/**
 * 自定义推送消息
 */
public class NotificationModel {
	public String title;
	public String publishdate;
	/** 1关注 2推荐 3收藏 4回复 5入选专题 6焦点图 7发帖失败 */
	public int typeid;
	/** MessageFormat格式的消息 */
	public String message;
	public User user;
	public TopicListItem thread;
	public CommentItem commont;
}
