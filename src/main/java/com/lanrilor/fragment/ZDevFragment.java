/*
 * Base fragment that inflates the subclass's layout without attaching it and fills its @BindID
 * fields from that view. Once the host activity is created, it calls initData and then
 * initViewListener.
 */
package com.lanrilor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrilor.util.InjectUtils;

/**
 * Fragment 基类：onCreateView 中加载布局并注入 @BindID 控件，视图建好后调用 initData、initViewListener
 */
public abstract class ZDevFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(initLayoutView(), container, false);
		// Injection runs before the view is returned, so the bound fields are already set when
		// initData runs.
		InjectUtils.injectView(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initData();
		initViewListener();
	}

	/**
	 * @return 布局 id
	 */
	public abstract int initLayoutView();

	public abstract void initData();

	public abstract void initViewListener();
}
