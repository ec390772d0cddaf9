/*
 * A category with an id, a name and its interests wrapped in a UniversalModel.
 */
package com.branovo.spark.model;

/**
 * @Description: 兴趣标签
 *
 */
public class InterestCate
{
    public int   id;
    public String name;
    public UniversalModel<Interest> interest;
}
