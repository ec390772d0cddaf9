package com.branovo.spark.util;

/**
 * 页面间的刷新标记
 */
public class HttpConstant {
	/** 未关注兴趣列表需要刷新 */
	public static boolean unFocusRefresh = false;
	/** 关注状态改变的兴趣id，0为无 */
	public static int mineGttentionRefresh = 0;
}
