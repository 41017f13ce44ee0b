/*
 * Runs doBackgroundTask on a new thread for each execute call and posts its Message to
 * doForegroundTask on the main looper. The Handler is bound to the main looper, so execute can be
 * called from any thread.
 */
package com.lanrilor.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 后台线程执行 doBackgroundTask，其返回的 Message 交给主线程的 doForegroundTask
 */
public abstract class AsyncExecutor
{
	public abstract Message doBackgroundTask();

	public abstract void doForegroundTask(Message msg);

	public void execute()
	{
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final Message msg = doBackgroundTask();
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						doForegroundTask(msg);
					}
				});
			}
		}).start();
	}
}
