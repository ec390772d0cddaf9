/*
 * Stores a saved post draft, with the post body and the chosen interests kept as JSON strings.
 * drafts_id starts as an empty string, while the other strings start null.
 */
package com.branovo.spark.model;

/**
 * @Title: DraftsModel.java
 * @Description: 帖子草稿model
 *
 */
public class DraftsModel
{
    public String drafts_id = "";
    public String title;
    public String description;
    public String date;
    public String postJson;
    public String interestJson;
    public int show_type;
    public int source;
    public int user_id;
    public int _id;
}
