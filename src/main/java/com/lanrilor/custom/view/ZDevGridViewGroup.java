/*
 * At inflation it moves its single child into a vertical column followed by the footer, and keeps
 * the first GridView found in that child. Every layout and scroll checks whether the bottom of the
 * column is in view. If so, and the grid has items, it sets a loading flag and calls the listener;
 * the loading and finished flags block further calls.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrilor.framework.R;

/**
 * A scrolling container around a full-height grid (ScrollGridView) with a footer below its content.
 * When the end shows it asks its listener for more, once until continueListener();
 * finishedLoad(text) stops asking and shows the text in the footer, until continueListener().
 */
public class ZDevGridViewGroup extends ScrollView
{

	public interface onLoadMoreListener
	{
		void doLoadMoreData(GridView gridView);
	}

	private View mFooterView;
	private GridView mGridView;
	private onLoadMoreListener mListener;
	private boolean mLoading;
	private boolean mFinished;

	public ZDevGridViewGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// The layout must give this view exactly one child. ScrollView allows only one, so that
		// child is removed before the column is added.
		View content = getChildAt(0);
		removeView(content);
		LinearLayout column = new LinearLayout(getContext());
		column.setOrientation(LinearLayout.VERTICAL);
		column.addView(content);
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.listfooter, column, false);
		column.addView(mFooterView);
		addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Null if the child holds no GridView, and then loading is never requested.
		mGridView = findGrid(content);
	}

	private static GridView findGrid(View view)
	{
		if (view instanceof GridView)
		{
			return (GridView) view;
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				GridView grid = findGrid(group.getChildAt(i));
				if (grid != null)
				{
					return grid;
				}
			}
		}
		return null;
	}

	public void setOnLoadMoreListener(onLoadMoreListener listener)
	{
		mListener = listener;
	}

	public void continueListener()
	{
		mLoading = false;
		if (mFinished)
		{
			// Restores the loading text and spinner that finishedLoad replaced.
			mFinished = false;
			((TextView) mFooterView.findViewById(R.id.footer_loadMoreButton)).setText("正在加载...");
			mFooterView.findViewById(R.id.footer_progress).setVisibility(View.VISIBLE);
		}
	}

	public void finishedLoad(String text)
	{
		mFinished = true;
		((TextView) mFooterView.findViewById(R.id.footer_loadMoreButton)).setText(text);
		mFooterView.findViewById(R.id.footer_progress).setVisibility(View.GONE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Checking after layout also asks for more when the content is shorter than the view, so
		// no scroll is needed.
		checkEnd();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		checkEnd();
	}

	/** Asks for more when the bottom of the content shows and the grid has rows. */
	private void checkEnd()
	{
		if (mListener == null || mLoading || mFinished || mGridView == null || mGridView.getAdapter() == null
				|| mGridView.getAdapter().getCount() == 0)
		{
			return;
		}
		// The end shows when the scroll position plus the visible height reaches the column's
		// height, e.g. scroll 700 with height 800 and a column of 1500.
		if (getScrollY() + getHeight() >= getChildAt(0).getHeight())
		{
			mLoading = true;
			mListener.doLoadMoreData(mGridView);
		}
	}
}
