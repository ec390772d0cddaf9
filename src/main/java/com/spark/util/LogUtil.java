/*
 * Passes info-level messages straight to android.util.Log.
 */
package com.spark.util;

import android.util.Log;

/**
 * 日志工具.
 */
public class LogUtil {

	/** 输出info日志 */
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
