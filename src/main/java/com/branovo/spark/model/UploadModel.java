/*
 * Mutable state of one post being published; count and complete tally media uploads, and
 * publishing starts once they are equal.
 */
package com.branovo.spark.model;

import java.util.List;

public class UploadModel {
	public String title;
	public List<PostEdit> list;
	public List<Integer> interest;
	public int source;
	public int count = 0;
	public int complete = 0;
	public String description = ""; //帖子描述
	public String drafts_id = ""; //草稿箱Id
	public String postJson = "";
	public String interestJson;
	public int user_id;
}
