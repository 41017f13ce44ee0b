/*
 * Converts between JSON strings and objects through one shared Gson instance; Gson instances can
 * be reused across threads.
 */
package com.lanrilor.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 与实体之间的转换（Gson）
 */
public class BeanUtils
{
	private static final Gson gson = new Gson();

	/**
	 * json 为 null 或格式不对时返回 null
	 */
	public static <T> T json2Bean(String json, Class<T> clazz)
	{
		try
		{
			return gson.fromJson(json, clazz);
		}
		catch (JsonParseException e)
		{
			return null;
		}
	}

	public static String bean2Json(Object bean)
	{
		return gson.toJson(bean);
	}
}
