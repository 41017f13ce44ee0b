/*
 * GET request whose text parameters are appended to the URL's query string when send runs on the
 * background thread.
 */
package com.lanrilor.net;

/**
 * GET 请求
 */
public class ZHttpGetRequest extends ZHttpRequest
{
	ZHttpGetRequest(String url)
	{
		super(url);
	}

	public void setValue(String name, String value)
	{
		params.put(name, value);
	}

	@Override
	protected String send()
	{
		return HttpUtils.doGet(url, params);
	}
}
