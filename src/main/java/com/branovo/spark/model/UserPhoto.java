/*
 * Pairs one photo or video with its owner and its thread.
 */
package com.branovo.spark.model;

public class UserPhoto {
	public User user;
	public int id;
	public ImageModel image;
	public TopicListItem thread;
	public VideoUrl videourl;
}
