/*
 * A private message with its sender, text, title and time. ismysend defaults to 0, and the "my"
 * block holds the current user's name, image and id.
 */
package com.branovo.spark.model;

/**
 * @Title: MessageItem.java
 * @Description: 消息
 */
public class MessageItem
{
    public User user;

    public int id;

    public int ismysend = 0;

    public String content = "";

    public String time = "";

    public String title = "";

    /**
     * Created eagerly so the block's fields can be read without a null check.
     */
    public MessageMyItem my = new MessageMyItem();

    /**
     * As a non-static inner class, each instance holds a reference to the MessageItem that created
     * it.
     */
    public class MessageMyItem
    {
        public String   name = "";

        public ImageModel image;

        public int      id;
    }

}
