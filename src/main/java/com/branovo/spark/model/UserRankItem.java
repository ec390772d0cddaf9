/*
 * One ranking-list row for a user; grade and every count are strings, and id defaults to -1.
 */
package com.branovo.spark.model;

public class UserRankItem {
	public int id = -1;
	public String name = "";
	public int sex = 1;
	public String grade = "";
	public String followcount = "";
	public String fanscount = "";
	public String threadcount = "";
	public ImageModel image;
	public String rankcount = "";
	public String rankcountname = "";
}
