package com.branovo.spark.model;

/**
 * @Description: 排行榜大项
 */

public class RankParentItem
{

}
