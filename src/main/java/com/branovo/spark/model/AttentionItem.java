/*
 * One follow-feed entry holding display strings, three string lists and a saved flag. The lists
 * start empty rather than null, so callers can iterate them before any data is filled in.
 */
package com.branovo.spark.model;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: AttentionItem.java
 * @Description: 关注动态
 */
public class AttentionItem
{
    public String       portrait       = ""; //头像
    public String       name           = ""; //用户名字
    public String       time           = ""; //最近更新时间
    public String       viewCount      = ""; //帖子阅读量
    public String       summary        = ""; //主题
    public List<String> linkList       = new ArrayList<String>();
    public List<String> imgList        = new ArrayList<String>();
    public List<String> videoList      = new ArrayList<String>();
    public boolean      isCollected    = false;                                 //是否收藏
    /**
     * Starts at 258 unless deserialization or a caller overwrites it.
     */
    public int          praise_count   = 258;
}
