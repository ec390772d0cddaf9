/*
 * Reads and writes booleans, ints and strings in one private preferences file, looking the file up
 * again through the application context on every call.
 */
package com.spark.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置工具, 所有键存于同一文件.
 */
public class AbSharedUtil {
	/**
	 * Every key of every caller lives in this one file, so changing the name leaves values stored
	 * under the old name unread.
	 */
	private static final String SHARED_NAME = "spark_shared";

	private static SharedPreferences getShared(Context context) {
		// Going through the application context means any Context, including an Activity, reaches
		// the same file.
		return context.getApplicationContext().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
	}

	/** 读取布尔值 */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getShared(context).getBoolean(key, defValue);
	}

	/** 保存布尔值 */
	public static void putBoolean(Context context, String key, boolean value) {
		// apply() writes to disk in the background, but a read made right after already sees the
		// new value.
		getShared(context).edit().putBoolean(key, value).apply();
	}

	/** 读取整数 */
	public static int getInt(Context context, String key, int defValue) {
		return getShared(context).getInt(key, defValue);
	}

	/** 保存整数 */
	public static void putInt(Context context, String key, int value) {
		getShared(context).edit().putInt(key, value).apply();
	}

	/** 读取字符串 */
	public static String getString(Context context, String key, String defValue) {
		return getShared(context).getString(key, defValue);
	}

	/** 保存字符串 */
	public static void putString(Context context, String key, String value) {
		getShared(context).edit().putString(key, value).apply();
	}
}
