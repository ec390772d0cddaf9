package com.branovo.spark.model;

/**
 * Either URL may be null; no default is set.
 */
public class VideoUrl {
	public String sd; //普清URl
	public String hd; //高清URl
}
