/*
 * Process-wide key-value store shared by components; one lazily created instance keeps each value
 * behind a soft reference, so the garbage collector may clear it under memory pressure.
 */
package com.lanrilor.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 
 * 多个组件但需要一些全局变量时的解决之道
 */
public class GlobalValueUtils
{

	private HashMap<String, SoftReference<Object>> referenceMap;

	private GlobalValueUtils()
	{
		referenceMap = new HashMap<String, SoftReference<Object>>();
	}

	public static GlobalValueUtils getInstance()
	{
		return Hold.global;
	}

	public void putRef(String key, Object obj)
	{
		// Putting an existing key replaces its old reference.
		referenceMap.put(key, new SoftReference<Object>(obj));
	}

	public Object getObj(String key)
	{
		if (!referenceMap.containsKey(key))
		{
			return null;
		}

		SoftReference<Object> ref =  referenceMap.get(key);

		// Null comes back both for absent keys and for values already cleared.
		return ref.get();//可能随时会被回收
	}

	public void removeRef(String key)
	{
		referenceMap.remove(key);
	}

	private static class Hold
	{
		/**
		 * Built on the first getInstance call, when the JVM initialises this holder class.
		 */
		private static final GlobalValueUtils global = new GlobalValueUtils();
	}
}
