/*
 * Fills annotated view fields by reflection. Only fields declared on the target's own class are
 * scanned, so @BindID fields in a superclass are left untouched. An id not found under root sets
 * the field to null.
 */
package com.lanrilor.util;

import android.view.View;

import com.lanrilor.annotation.BindID;

import java.lang.reflect.Field;

/**
 * 控件注入
 */
public class InjectUtils
{
	/**
	 * 把 target 中每个 @BindID 字段（私有的也一样）设为 root.findViewById(id)
	 */
	public static void injectView(Object target, View root)
	{
		for (Field field : target.getClass().getDeclaredFields())
		{
			BindID bind = field.getAnnotation(BindID.class);
			if (bind != null)
			{
				field.setAccessible(true);
				try
				{
					field.set(target, root.findViewById(bind.id()));
				}
				catch (IllegalAccessException e)
				{
					throw new RuntimeException(e);
				}
			}
		}
	}
}
