/*
 * Moves the header by changing its top margin. The margin starts at minus the header's height,
 * tracks half the finger's travel while pulling, goes to zero while refreshing and returns when
 * finished. The touch is intercepted only for a downward move past the touch slop while the first
 * list found in the tree is at its top. All touch handling is off while refreshing.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrilor.framework.R;

/**
 * A vertical container with a hidden header above its content. Pulling down while its list is at
 * the top shows the header; releasing once the header is fully out fires onRefresh() and keeps the
 * header open until finishRefresh().
 */
public class PullRefreshView extends LinearLayout
{

	public interface OnPullRefreshListener
	{
		void onRefresh();
	}

	private final View mHeader;
	private final View mArrow;
	private final View mProgress;
	private final TextView mDescription;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private OnPullRefreshListener mListener;
	private float mDownY;
	private boolean mRefreshing;

	public PullRefreshView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		mArrow = mHeader.findViewById(R.id.arrow);
		mProgress = mHeader.findViewById(R.id.progress_bar);
		mDescription = (TextView) mHeader.findViewById(R.id.description);
		// The height comes from the header layout's own params, so that layout must give a fixed
		// height. A match_parent or wrap_content value is negative here, and the hiding margin
		// would be wrong.
		mHeaderHeight = mHeader.getLayoutParams().height;
		addView(mHeader, 0);
		setHeaderTop(-mHeaderHeight);
	}

	public void setOnPullRefreshListener(OnPullRefreshListener listener)
	{
		mListener = listener;
	}

	public void finishRefresh()
	{
		mRefreshing = false;
		mArrow.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		mDescription.setText("下拉刷新");
		setHeaderTop(-mHeaderHeight);
	}

	private void setHeaderTop(int top)
	{
		LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
		params.topMargin = top;
		mHeader.setLayoutParams(params);
	}

	private boolean isListAtTop()
	{
		// With no list, or an empty one, pulling is always allowed.
		AbsListView list = findList(this);
		if (list == null || list.getChildCount() == 0)
		{
			return true;
		}
		// At top means the first row is shown and not scrolled above the list's top padding.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/**
	 * Depth-first search; returns the first AbsListView met, the root itself included.
	 */
	private static AbsListView findList(View view)
	{
		if (view instanceof AbsListView)
		{
			return (AbsListView) view;
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				AbsListView list = findList(group.getChildAt(i));
				if (list != null)
				{
					return list;
				}
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (mRefreshing)
		{
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			mDownY = ev.getY();
		}
		else if (ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Returning true hands the rest of the gesture to onTouchEvent, which uses the mDownY
			// recorded here.
			return ev.getY() - mDownY > mTouchSlop && isListAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mRefreshing)
		{
			return false;
		}
		// Half the drag distance, clamped at zero. E.g. a 240 px drag with a 100 px header gives
		// 120, past the release threshold.
		int pulled = (int) Math.max(0, (ev.getY() - mDownY) / 2);
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return isListAtTop();
		case MotionEvent.ACTION_MOVE:
			setHeaderTop(pulled - mHeaderHeight);
			mDescription.setText(pulled >= mHeaderHeight ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
			if (pulled >= mHeaderHeight)
			{
				mRefreshing = true;
				setHeaderTop(0);
				mArrow.setVisibility(View.GONE);
				mProgress.setVisibility(View.VISIBLE);
				mDescription.setText("正在刷新...");
				if (mListener != null)
				{
					// The listener is called with the header already in its refreshing state;
					// nothing reopens pulling until finishRefresh is called.
					mListener.onRefresh();
				}
			}
			else
			{
				setHeaderTop(-mHeaderHeight);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			setHeaderTop(-mHeaderHeight);
			return true;
		default:
			return false;
		}
	}
}
