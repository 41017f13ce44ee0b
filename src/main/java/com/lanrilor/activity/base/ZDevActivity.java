/*
 * Drives each subclass's startup. onCreate registers the activity with the app context, sets the
 * layout from initLayoutView, binds @BindID fields against the decor view, then calls initData and
 * initViewListener in that order. onDestroy unregisters it.
 */
package com.lanrilor.activity.base;

import android.app.Activity;
import android.os.Bundle;

import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.util.InjectUtils;

/**
 * Activity 基类：设置布局，注入 @BindID 控件，再调用 initData、initViewListener
 */
public abstract class ZDevActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ZDevAppContext.getInstance().addActivity(this);
		setContentView(initLayoutView());
		InjectUtils.injectView(this, getWindow().getDecorView());
		initData();
		initViewListener();
	}

	@Override
	protected void onDestroy()
	{
		ZDevAppContext.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * @return 布局 id
	 */
	public abstract int initLayoutView();

	public abstract void initData();

	public abstract void initViewListener();
}
