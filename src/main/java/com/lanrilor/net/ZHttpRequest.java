/*
 * Holds the URL and text parameters shared by the GET and POST subclasses. Callers set values,
 * optionally sign, then call doRequest. doRequest runs the subclass's send on a background thread
 * and delivers the result to the listener on the main thread.
 */
package com.lanrilor.net;

import android.os.Message;
import android.util.Log;

import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.AsyncExecutor;
import com.lanrilor.util.MD5Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * GET 与 POST 请求的共同部分：参数、签名；后台线程访问网络，主线程回调 listener
 */
abstract class ZHttpRequest
{
	protected final String url;
	protected final Map<String, String> params = new HashMap<String, String>();

	ZHttpRequest(String url)
	{
		this.url = url;
	}

	/**
	 * 同步访问网络，返回响应内容
	 */
	protected abstract String send();

	/**
	 * 以目前已设置的文本参数签名，加上 sign 参数
	 */
	public void setSign(String key)
	{
		// Call this after all text values are set: values added later are not covered, and files
		// never enter the signature.
		params.put("sign", MD5Utils.getMd5(key, params));
	}

	public void doRequest(final ResponseListener listener)
	{
		new AsyncExecutor()
		{
			@Override
			public Message doBackgroundTask()
			{
				Message msg = new Message();
				try
				{
					msg.obj = send();
				}
				catch (NetConnectErrorException e)
				{
					Log.w("ZHttpRequest", e);
				}
				return msg;
			}

			@Override
			public void doForegroundTask(Message msg)
			{
				// obj 为 null 表示请求失败
				if (msg.obj == null)
				{
					listener.onFailure();
				}
				else
				{
					listener.onSuccess((String) msg.obj);
				}
			}
		}.execute();
	}
}
