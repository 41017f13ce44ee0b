/*
 * Unchecked exception thrown by the HTTP helpers when a connection fails or a reply is not 200. It
 * can also show a fixed network-error toast from any thread.
 */
package com.lanrilor.exception;

import android.os.Handler;
import android.os.Looper;

import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.custom.view.NewDataToast;

/**
 * 连不上服务器，或服务器的响应码不是 200
 */
public class NetConnectErrorException extends RuntimeException
{
	public NetConnectErrorException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * 可在任何线程调用：提示抛到主线程，用应用本身作 Context
	 */
	public void showErrorToast()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				NewDataToast.makeErrorText(ZDevAppContext.getInstance(), "网络连接失败，请检查网络...").show();
			}
		});
	}
}
