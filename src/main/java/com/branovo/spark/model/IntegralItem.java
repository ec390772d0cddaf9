package com.branovo.spark.model;

/**
 * @Title: IntegralItem.java
 * @Description: 积分项
 */
public class IntegralItem
{
    /**
     * No defaults: user and description start null, and integral starts at 0.
     */
    public User user;

    public int integral;

    public String description;
}
