/*
 * Inflates a footer with a text view and a progress view, and registers the list as its own scroll
 * listener. On each scroll it checks whether the last row is on screen. If it is, it calls the
 * load-more listener and records the row count at which it asked, so later scroll events at that
 * same count are ignored.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilor.framework.R;

/**
 * A list that asks its listener for more data when its end shows, once until answered: by rows
 * added to the list, or by finishedOpen(). finishedLoad(text) stops asking and shows the text.
 */
public class ZDevListView extends ListView implements AbsListView.OnScrollListener
{

	public interface onLoadMoreListener
	{
		void doLoadMoreData(ZDevListView view);
	}

	public View footerView;
	private final TextView mFooterText;
	private final View mFooterProgress;
	private onLoadMoreListener mListener;
	private boolean mFinished;
	/**
	 * Row count, footer included, at the last request; -1 means no request yet. Example: 20 rows
	 * plus the footer give 21, so the request fires at 21 and fires again only once rows are added
	 * and the count moves past 21.
	 */
	private int mAskedTotal = -1;

	public ZDevListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		footerView = LayoutInflater.from(context).inflate(R.layout.listfooter, this, false);
		mFooterText = (TextView) footerView.findViewById(R.id.footer_loadMoreButton);
		mFooterProgress = footerView.findViewById(R.id.footer_progress);
		addFooterView(footerView);
		// AbsListView keeps a single scroll listener, so a later setOnScrollListener call replaces
		// this view and the load-more checks stop.
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(onLoadMoreListener listener)
	{
		mListener = listener;
	}

	public void finishedLoad(String text)
	{
		mFinished = true;
		mFooterText.setText(text);
		mFooterProgress.setVisibility(View.GONE);
	}

	public void finishedOpen()
	{
		mFinished = false;
		mAskedTotal = -1;
		mFooterText.setText("正在加载...");
		mFooterProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Requiring more rows than footers keeps an empty list, where only the footer shows, from
		// asking for data.
		if (mListener != null && !mFinished && totalItemCount > getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != mAskedTotal)
		{
			mAskedTotal = totalItemCount;
			mListener.doLoadMoreData(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}
}
