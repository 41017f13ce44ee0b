/*
 * MD5 over UTF-8 bytes, used for cache file names and request signatures.
 */
package com.lanrilor.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * MD5 摘要与请求签名
 */
public class MD5Utils
{
	/**
	 * 32 位小写十六进制 MD5
	 */
	public static String getMD5(String str)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
			// BigInteger with signum 1 reads the digest as positive, and %032x pads leading zeros
			// so the result is always 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * 请求签名：参数按名字排序拼成 name=value&...，末尾接上 key，再取 MD5
	 */
	public static String getMd5(String key, Map<String, String> params)
	{
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts by name, so insertion order does not matter; values go in unencoded.
		// Example: {b=2, a=1} with key k hashes "a=1&b=2&k".
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet())
		{
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		sb.append(key);
		return getMD5(sb.toString());
	}
}
