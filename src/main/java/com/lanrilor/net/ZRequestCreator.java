/*
 * Public entry point for building requests, since the request constructors are package-private.
 */
package com.lanrilor.net;

import android.content.Context;

/**
 * 创建请求
 */
public class ZRequestCreator
{
	public static ZHttpGetRequest creatorGet(Context context, String url)
	{
		return new ZHttpGetRequest(url);
	}

	public static ZHttpPostRequest creatorPost(Context context, String url)
	{
		return new ZHttpPostRequest(url);
	}
}
