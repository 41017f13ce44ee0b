/*
 * Fetches version details by HTTP GET and maps a JSON reply to a VersionInfo, returning null for
 * any other reply.
 */
package com.lanrilor.version;

import android.util.Log;

import com.lanrilor.bean.VersionInfo;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.net.HttpUtils;
import com.lanrilor.util.BeanUtils;

/**
 * @used 获取最新版本号
 */
public class VersionService
{
	/**
	 * 获取最新的版本信息，响应不是 JSON 时返回 null
	 */
	public VersionInfo getNewVersionInfo(String path) throws NetConnectErrorException
	{
		VersionInfo bean = null;
		String json = HttpUtils.doGet(path, null);
		Log.i("TAG", json);
		if (!"null".equals(json))
		{
			// Only a body starting with an object or array bracket is parsed; other text leaves
			// bean null.
			if (json.startsWith("{") || json.startsWith("["))
			{
				bean = BeanUtils.json2Bean(json, VersionInfo.class);
			}
		}
		return bean;
	}

}
