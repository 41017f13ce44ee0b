/*
 * Sends blocking GET and POST requests and returns the reply body as a UTF-8 string. Both go
 * through open, which sets 15-second connect and read timeouts, and end in readBody, which checks
 * for 200, reads the whole body and disconnects. POST picks form-urlencoded or multipart depending
 * on whether any file is given. IOExceptions from either path are wrapped with the method and URL.
 */
package com.lanrilor.net;

import com.lanrilor.exception.NetConnectErrorException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步的 HTTP 请求（HttpURLConnection，UTF-8），不要在主线程调用。
 * 连不上或响应码不是 200 时抛 NetConnectErrorException。
 */
public class HttpUtils
{
	private static final int TIMEOUT = 15000;
	private static final String BOUNDARY = "----ZDevFormBoundary7MA4YWxkTrZu0gW";

	public static String doGet(String url, Map<String, String> params)
	{
		String query = encodeParams(params);
		if (query.length() > 0)
		{
			// Appends with & when the URL already has a query. Example: "a?x=1" with {y: 2}
			// becomes "a?x=1&y=2".
			url += (url.contains("?") ? "&" : "?") + query;
		}
		try
		{
			HttpURLConnection conn = open(url);
			return readBody(conn);
		}
		catch (IOException e)
		{
			throw new NetConnectErrorException("GET " + url + " failed", e);
		}
	}

	/**
	 * files 为空时按 form-urlencoded 提交，否则按 multipart/form-data
	 */
	public static String doPost(String url, Map<String, String> params, Map<String, File> files)
	{
		try
		{
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (files == null || files.isEmpty())
			{
				byte[] body = encodeParams(params).getBytes("UTF-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length streaming with the encoded byte count sends a Content-Length header
				// and avoids buffering the body; exactly body.length bytes must be written.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			else
			{
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				writeMultipart(conn.getOutputStream(), params, files);
			}
			return readBody(conn);
		}
		catch (IOException e)
		{
			throw new NetConnectErrorException("POST " + url + " failed", e);
		}
	}

	private static HttpURLConnection open(String url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/**
	 * Returns an empty string for null or empty params. Entries are joined with & in the map's
	 * iteration order.
	 */
	private static String encodeParams(Map<String, String> params)
	{
		StringBuilder sb = new StringBuilder();
		if (params != null)
		{
			try
			{
				for (Map.Entry<String, String> entry : params.entrySet())
				{
					if (sb.length() > 0)
					{
						sb.append('&');
					}
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			catch (UnsupportedEncodingException e)
			{
				// Java guarantees UTF-8 support, so this branch does not occur in practice.
				throw new RuntimeException(e);
			}
		}
		return sb.toString();
	}

	/**
	 * Each text field and each file gets its own part opened by the boundary line. File parts
	 * carry the file name and an octet-stream type, and the body closes with the boundary followed
	 * by two dashes. Values are written as they are, without encoding.
	 */
	private static void writeMultipart(OutputStream out, Map<String, String> params, Map<String, File> files)
			throws IOException
	{
		if (params != null)
		{
			for (Map.Entry<String, String> entry : params.entrySet())
			{
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		for (Map.Entry<String, File> entry : files.entrySet())
		{
			File file = entry.getValue();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		// Closing the stream ends the request body; readBody then reads the reply.
		out.close();
	}

	private static String readBody(HttpURLConnection conn) throws IOException
	{
		try
		{
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
			{
				// Thrown inside the try, so the connection is still disconnected. Because it is
				// unchecked, the callers' IOException catch does not wrap it again.
				throw new NetConnectErrorException("HTTP " + code + " from " + conn.getURL(), null);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, out);
			in.close();
			return out.toString("UTF-8");
		}
		finally
		{
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, len);
		}
	}
}
