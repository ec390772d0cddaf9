/*
 * Serializable pair of video addresses at two qualities.
 */
package com.branovo.spark.model;

import java.io.Serializable;

public class VideoUrl implements Serializable {
	public String sd; //普清URl
	public String hd; //高清URl
}
