/*
 * Keeps a window of child views in mViews for positions starting at mFirst. They are laid out side
 * by side, one width apart, and the current one is shown by setting the horizontal scroll. fill
 * rebuilds the window around mCurrent. snapTo and touch release change mCurrent and animate the
 * scroll with a Scroller driven by computeScroll. An optional timer advances one view per time
 * span, and every switch is reported to the indicator and listener.
 */
package com.lanrilor.custom.view;

import java.util.LinkedList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * A horizontal flow of the adapter's views, one screen wide each. Only the views within the side
 * buffer of the current position exist, so an adapter may report Integer.MAX_VALUE items.
 */
public class ViewFlow extends ViewGroup
{

	public interface ViewSwitchListener
	{
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	/**
	 * Views kept on each side of the current one; 2 means up to five views.
	 */
	private int mSideBuffer = 2;
	private int mCurrent;
	/**
	 * Adapter position of the first view in mViews.
	 */
	private int mFirst;
	private final LinkedList<View> mViews = new LinkedList<View>();
	private CircleFlowIndicator mIndicator;
	private ViewSwitchListener mListener;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mSnapVelocity;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private long mTimeSpan = 3000;
	private boolean mTimerOn;
	private final Runnable mFlowRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Wraps to the first item after the last, e.g. a count of 3 goes 0, 1, 2, 0.
			int next = mCurrent + 1 < mAdapter.getCount() ? mCurrent + 1 : 0;
			snapTo(next);
			// Reposts itself, so the flow keeps advancing until detach removes the callback.
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context)
	{
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		// A fling must reach four times the system minimum fling speed to switch views on a short
		// drag.
		mSnapVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public void setAdapter(Adapter adapter)
	{
		mAdapter = adapter;
		removeAllViews();
		mViews.clear();
		mCurrent = 0;
		fill();
	}

	public void setmSideBuffer(int sideBuffer)
	{
		mSideBuffer = sideBuffer;
		if (mAdapter != null)
		{
			fill();
		}
	}

	public void setSelection(int position)
	{
		finishScroll();
		mCurrent = position;
		fill();
		scrollTo((mCurrent - mFirst) * getWidth(), 0);
		notifySwitched();
	}

	public void setTimeSpan(long timeSpan)
	{
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer()
	{
		mTimerOn = true;
		mHandler.removeCallbacks(mFlowRunnable);
		mHandler.postDelayed(mFlowRunnable, mTimeSpan);
	}

	public void setFlowIndicator(CircleFlowIndicator indicator)
	{
		mIndicator = indicator;
		mIndicator.setCurrent(mCurrent);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener)
	{
		mListener = listener;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// A restart on reattach is needed because detaching removed the pending post.
		if (mTimerOn)
		{
			mHandler.removeCallbacks(mFlowRunnable);
			mHandler.postDelayed(mFlowRunnable, mTimeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		mHandler.removeCallbacks(mFlowRunnable);
		super.onDetachedFromWindow();
	}

	/** Keeps views for the positions within the side buffer of mCurrent, mFirst being the first. */
	private void fill()
	{
		int first = Math.max(0, mCurrent - mSideBuffer);
		// The last position is computed as a long, so mCurrent plus the buffer cannot overflow
		// when the adapter reports Integer.MAX_VALUE.
		int last = (int) Math.min(mAdapter.getCount() - 1L, (long) mCurrent + mSideBuffer);
		View recycled = null;
		// Drops views before the new window from the front and views after it from the back. The
		// last view removed is passed to the adapter for reuse.
		while (!mViews.isEmpty() && mFirst < first)
		{
			recycled = mViews.removeFirst();
			removeView(recycled);
			mFirst++;
		}
		while (!mViews.isEmpty() && mFirst + mViews.size() - 1 > last)
		{
			recycled = mViews.removeLast();
			removeView(recycled);
		}
		// If nothing overlaps the new window, it restarts from the current position alone. An
		// empty adapter gives last below first and leaves no views.
		if (mViews.isEmpty())
		{
			if (last < first)
			{
				return;
			}
			mFirst = mCurrent;
			mViews.add(obtainView(mCurrent, recycled));
			recycled = null;
		}
		// Then grows the window leftwards to first and rightwards to last; e.g. current 5 with
		// buffer 2 gives positions 3 to 7.
		while (mFirst > first)
		{
			mFirst--;
			mViews.addFirst(obtainView(mFirst, recycled));
			recycled = null;
		}
		while (mFirst + mViews.size() - 1 < last)
		{
			mViews.addLast(obtainView(mFirst + mViews.size(), recycled));
			recycled = null;
		}
	}

	private View obtainView(int position, View convertView)
	{
		View view = mAdapter.getView(position, convertView, this);
		addView(view);
		return view;
	}

	private void notifySwitched()
	{
		if (mIndicator != null)
		{
			mIndicator.setCurrent(mCurrent);
		}
		if (mListener != null && !mViews.isEmpty())
		{
			// mCurrent - mFirst is the current view's index in the window.
			mListener.onSwitched(mViews.get(mCurrent - mFirst), mCurrent);
		}
	}

	/** Makes position current and scrolls smoothly from where the flow now shows to its view. */
	private void snapTo(int position)
	{
		finishScroll();
		// Offset of the present scroll from the target's slot in the old window. E.g. scroll 1000,
		// width 500 and target index 3 give -500. Keeping it across fill lets the animation start
		// from the same picture.
		int offset = getScrollX() - (position - mFirst) * getWidth();
		mCurrent = position;
		fill();
		int restX = (mCurrent - mFirst) * getWidth();
		scrollTo(restX + offset, 0);
		mScroller.startScroll(restX + offset, 0, -offset, 0);
		invalidate();
		notifySwitched();
	}

	/** Ends a running snap animation at its end position. */
	private void finishScroll()
	{
		if (!mScroller.isFinished())
		{
			mScroller.abortAnimation();
			// abortAnimation already sets the current position to the final one, so this scroll
			// lands at the end.
			scrollTo(mScroller.getCurrX(), 0);
		}
	}

	@Override
	public void computeScroll()
	{
		if (mScroller.computeScrollOffset())
		{
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (View child : mViews)
		{
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		for (int i = 0; i < mViews.size(); i++)
		{
			View child = mViews.get(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Re-aligning on layout is skipped while a drag or an animation owns the scroll.
		if (mScroller.isFinished() && !mDragging)
		{
			scrollTo((mCurrent - mFirst) * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			finishScroll();
			mDownX = ev.getX();
			mLastX = mDownX;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop)
			{
				mDragging = true;
				// Once horizontal movement passes the slop, parents stop intercepting for the rest
				// of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mAdapter == null || mViews.isEmpty())
		{
			return false;
		}
		if (mVelocityTracker == null)
		{
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			finishScroll();
			mDownX = ev.getX();
			mLastX = mDownX;
			break;
		case MotionEvent.ACTION_MOVE:
			mDragging = true;
			int maxX = (mViews.size() - 1) * getWidth();
			int x = getScrollX() + (int) (mLastX - ev.getX());
			// The drag is clamped between the first and last view of the window.
			scrollTo(Math.max(0, Math.min(maxX, x)), 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			int offset = getScrollX() - (mCurrent - mFirst) * getWidth();
			int target = mCurrent;
			// A drag past half a width, or a fast fling in the same direction, moves one view on.
			// E.g. width 500, offset 100 and velocity -2000 against a threshold of 400 moves to
			// the next view.
			if (offset > getWidth() / 2 || (offset > 0 && velocity < -mSnapVelocity))
			{
				target = mCurrent + 1;
			}
			else if (offset < -getWidth() / 2 || (offset < 0 && velocity > mSnapVelocity))
			{
				target = mCurrent - 1;
			}
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (target != mCurrent)
			{
				snapTo(target);
			}
			else
			{
				mScroller.startScroll(getScrollX(), 0, -offset, 0);
				invalidate();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
