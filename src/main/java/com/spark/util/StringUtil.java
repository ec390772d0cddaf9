/*
 * Checks strings for blankness and phone-number form, and measures them with two units per
 * non-ASCII char.
 */
package com.spark.util;

/**
 * 字符串工具.
 */
public class StringUtil {

	/** null, 空串或只有空白时返回true */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 是否为大陆手机号 */
	public static boolean isMobileNo(String str) {
		// Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more.
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	/** 字符长度: 中文等非ASCII字符计2, ASCII计1 */
	public static int strLength(String str) {
		int length = 0;
		// A null str throws; for example "a中" gives 1 + 2 = 3.
		for (int i = 0; i < str.length(); i++) {
			length += str.charAt(i) < 128 ? 1 : 2;
		}
		return length;
	}
}
