/*
 * Small string checks, plus time formatting from millisecond timestamps passed as strings.
 */
package com.lanrilor.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils
{
	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	/**
	 * 不为空且以 { 或 [ 开头
	 */
	public static boolean isNoEmptyAndIsJson(String str)
	{
		// Only the first character is checked, so the text may still fail to parse.
		return !isEmpty(str) && (str.startsWith("{") || str.startsWith("["));
	}

	/**
	 * 以 1 开头的 11 位手机号
	 */
	public static boolean validateMobileNO(String mobile)
	{
		return mobile.matches("1\\d{10}");
	}

	/**
	 * 毫秒时间戳转为 "yyyy-MM-dd HH:mm"
	 */
	public static String getStrTime(String millis)
	{
		// Uses the device's default time zone; a non-numeric string throws NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(millis)));
	}

	/**
	 * 毫秒时间戳转为 刚刚 / N分钟前 / N小时前 / N天前
	 */
	public static String getStandardDate(String millis)
	{
		// Whole minutes, truncated. Example: 150 minutes gives 2小时前 and 3000 minutes gives 2天前; a
		// future timestamp gives a negative count and falls to 刚刚.
		long minutes = (System.currentTimeMillis() - Long.parseLong(millis)) / DateUtils.MINUTE_IN_MILLIS;
		if (minutes < 1)
		{
			return "刚刚";
		}
		if (minutes < 60)
		{
			return minutes + "分钟前";
		}
		if (minutes < 24 * 60)
		{
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}
}
