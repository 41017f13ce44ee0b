/*
 * Receives either the reply body or a failure signal, never both for one request.
 */
package com.lanrilor.net;

/**
 * 请求结果回调，在主线程执行
 */
public interface ResponseListener
{
	void onSuccess(String response);

	void onFailure();
}
