package com.lanrilor.net;

import android.os.Message;
import android.util.Log;

import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.AsyncExecutor;
import com.lanrilor.util.MD5Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * GET 请求：后台线程访问网络，主线程回调 listener
 */
public class ZHttpGetRequest
{
	private final String url;
	private final Map<String, String> params = new HashMap<String, String>();

	ZHttpGetRequest(String url)
	{
		this.url = url;
	}

	public void setValue(String name, String value)
	{
		params.put(name, value);
	}

	/**
	 * 以目前已设置的参数签名，加上 sign 参数
	 */
	public void setSign(String key)
	{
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
					msg.obj = HttpUtils.doGet(url, params);
				}
				catch (NetConnectErrorException e)
				{
					Log.w("ZHttpGetRequest", e);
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
