/*
 * Runtime retention lets the annotation be read by reflection; it applies to fields only.
 */
package com.lanrilor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注控件字段，由 InjectUtils 按 id 注入
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindID
{
	int id();
}
