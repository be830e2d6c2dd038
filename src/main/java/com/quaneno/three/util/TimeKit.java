/*
 * Formats epoch milliseconds as a date, or a date with 24-hour time, in the device's default time
 * zone.
 */
package com.quaneno.three.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeKit {

	/** 日期，如 2015-06-01 */
	public static String getTime(long millis) {
		// A new SimpleDateFormat per call, because that class is not thread-safe and must not be
		// shared across threads.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
	}

	/** 日期和时间，如 2015-06-01 08:30:00 */
	public static String getTimeDetail(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
	}
}
