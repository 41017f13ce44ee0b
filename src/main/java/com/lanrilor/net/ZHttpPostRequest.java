package com.lanrilor.net;

import android.os.Message;
import android.util.Log;

import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.AsyncExecutor;
import com.lanrilor.util.MD5Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * POST 请求：有文件时按 multipart 提交；后台线程访问网络，主线程回调 listener
 */
public class ZHttpPostRequest
{
	private final String url;
	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, File> files = new HashMap<String, File>();

	ZHttpPostRequest(String url)
	{
		this.url = url;
	}

	public void setPostValue(String name, String value)
	{
		params.put(name, value);
	}

	public void setPostValue(String name, File file)
	{
		files.put(name, file);
	}

	/**
	 * 以目前已设置的文本参数签名，加上 sign 参数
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
					msg.obj = HttpUtils.doPost(url, params, files);
				}
				catch (NetConnectErrorException e)
				{
					Log.w("ZHttpPostRequest", e);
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
