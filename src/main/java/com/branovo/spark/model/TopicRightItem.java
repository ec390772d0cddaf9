/*
 * Serializable id and name pair whose id is kept as a string.
 */
package com.branovo.spark.model;

import java.io.Serializable;

public class TopicRightItem implements Serializable {
	public String id = "";
	public String name = "";
}
