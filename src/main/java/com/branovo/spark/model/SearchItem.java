/*
 * Plain holder of a search entry's content, type and two ids.
 */
package com.branovo.spark.model;

public class SearchItem {
	public String content;
	public int type;
	public int _id;
	public int user_id;
}
