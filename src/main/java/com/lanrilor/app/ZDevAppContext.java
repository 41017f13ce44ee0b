/*
 * Keeps the running application as a static instance set in onCreate. It also keeps a list of
 * activities that the base activities add on create and remove on destroy; onTerminate finishes a
 * copy of that list.
 */
package com.lanrilor.app;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用基类：持有运行中的应用实例和打开着的 Activity
 */
public class ZDevAppContext extends Application
{
	private static ZDevAppContext instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}

	public static ZDevAppContext getInstance()
	{
		// Null until the application's onCreate has run.
		return instance;
	}

	public void addActivity(Activity activity)
	{
		activities.add(activity);
	}

	public void removeActivity(Activity activity)
	{
		activities.remove(activity);
	}

	/**
	 * 退出应用：结束所有打开的 Activity（不调用 System.exit）
	 */
	@Override
	public void onTerminate()
	{
		super.onTerminate();
		// 复制一份，结束时 Activity 会从列表中移除自己
		for (Activity activity : new ArrayList<Activity>(activities))
		{
			activity.finish();
		}
	}
}
