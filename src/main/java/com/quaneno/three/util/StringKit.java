/*
 * String check that is false for null and for "", and true for anything else, whitespace included.
 */
package com.quaneno.three.util;

/**
 * 字符串工具
 */
public class StringKit {

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}
}
