/*
 * Formats and parses dates with a new SimpleDateFormat each call, checks leap years, and formats
 * durations in GMT.
 */
package com.spark.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期工具.
 */
public class DateUtil {

	/** 按格式返回当前时间 */
	public static String getCurrentDate(String format) {
		// Uses the device's default time zone and locale.
		return new SimpleDateFormat(format).format(new Date());
	}

	/** 解析日期字符串, 解析失败返回当前时间 */
	public static Date getDateByFormat(String strDate, String format) {
		try {
			return new SimpleDateFormat(format).parse(strDate);
		} catch (ParseException e) {
			// A parse failure returns the current time, so callers cannot tell a failure from a
			// real date.
			return new Date();
		}
	}

	/** 是否闰年 */
	public static boolean isLeapYear(int year) {
		// 2024 is a leap year, 1900 is not (divisible by 100), 2000 is (divisible by 400).
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/** 把毫秒时长按格式输出(GMT, 不受时区影响) */
	public static String getStringByFormat(long milliseconds, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		// GMT keeps a duration from shifting by the zone offset, e.g. 90000 ms with "mm:ss" gives
		// "01:30".
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormat.format(new Date(milliseconds));
	}
}
