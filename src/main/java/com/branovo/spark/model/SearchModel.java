/*
 * Groups search results into paged users, interests, topics and threads.
 */
package com.branovo.spark.model;

public class SearchModel {
	public UniversalModel<User> user;
	public UniversalModel<Interest> interest;
	public UniversalModel<Interest> topic;
	public UniversalModel<TopicListItem> thread;
}
