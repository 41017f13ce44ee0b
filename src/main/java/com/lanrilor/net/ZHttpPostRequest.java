/*
 * POST request that collects text fields in the shared params map and files in its own map. send
 * passes both to HttpUtils.doPost, which switches to multipart once any file is set.
 */
package com.lanrilor.net;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * POST 请求：有文件时按 multipart 提交
 */
public class ZHttpPostRequest extends ZHttpRequest
{
	private final Map<String, File> files = new HashMap<String, File>();

	ZHttpPostRequest(String url)
	{
		super(url);
	}

	public void setPostValue(String name, String value)
	{
		params.put(name, value);
	}

	public void setPostValue(String name, File file)
	{
		files.put(name, file);
	}

	@Override
	protected String send()
	{
		return HttpUtils.doPost(url, params, files);
	}
}
