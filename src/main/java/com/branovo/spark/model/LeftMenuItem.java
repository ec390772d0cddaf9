/*
 * A left-menu entry with an icon resource, a title, a visibility flag and an unread count. The
 * no-argument constructor leaves every field at its Java default, and the four-argument one sets
 * all fields except msgNum, which stays 0 until assigned.
 */
package com.branovo.spark.model;

/**
 * @Description: 左边菜单项
 */
public class LeftMenuItem
{
    public int     id;
    public int     iconId; //图标文件
    public String  text; // 标题
    public boolean isShow;
    public int     msgNum; // 消息数

    public LeftMenuItem()
    {
        super();
    }

    public LeftMenuItem(int id, int iconId, String text, boolean isShow)
    {
        super();
        this.id = id;
        this.iconId = iconId;
        this.text = text;
        this.isShow = isShow;
    }

}
