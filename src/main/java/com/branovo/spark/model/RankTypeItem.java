/*
 * Serializable id and name pair; id defaults to 1, name empty.
 */
package com.branovo.spark.model;

import java.io.Serializable;

public class RankTypeItem implements Serializable {
	public int id = 1;
	public String name = "";
}
