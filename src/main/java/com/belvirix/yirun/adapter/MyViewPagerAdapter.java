/*
 * Pages a list of GridViews built by the caller. Each position's page is the grid at that index.
 * It is added to the pager's container when instantiated and removed when destroyed, so the grid
 * view itself serves as the page key.
 */
package com.belvirix.yirun.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * 分类翻页：每页一个GridView
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private Activity mContext;
	private ArrayList<GridView> mLists;

	public MyViewPagerAdapter(Activity mContext, ArrayList<GridView> mLists) {
		this.mContext = mContext;
		this.mLists = mLists;
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Returning the view itself is what lets isViewFromObject match a page by identity.
		GridView gv = mLists.get(position);
		container.addView(gv);
		return gv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
