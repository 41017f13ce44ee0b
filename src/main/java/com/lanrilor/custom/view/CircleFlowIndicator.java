package com.lanrilor.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per view of a ViewFlow, the current one filled; the flow tells it the position.
 */
public class CircleFlowIndicator extends View
{

	private int mCount;
	private int mCurrent;
	private float mRadius = 4;
	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mActivePaint.setColor(Color.WHITE);
		mActivePaint.setStyle(Paint.Style.FILL);
		mInactivePaint.setColor(Color.WHITE);
		mInactivePaint.setStyle(Paint.Style.STROKE);
	}

	/** The circles' size follows the screen width; count is the number of circles. */
	public void setCircleCount(int widthPixels, int count)
	{
		// The radius is one hundredth of the width and at least 3 px. For example, a width of 1080
		// gives a radius of 10.8.
		mRadius = Math.max(3, widthPixels / 100f);
		mCount = count;
		requestLayout();
		invalidate();
	}

	/** Called by ViewFlow; a position past the count wraps (endless adapters). */
	void setCurrent(int position)
	{
		// With no circles every position maps to 0. Otherwise it wraps: position 7 with 5 circles
		// gives 2.
		mCurrent = mCount > 0 ? position % mCount : 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The height fits one diameter, the padding and 2 px. A radius of 10.8 gives 21 + padding
		// + 2.
		int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom() + 2;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float step = mRadius * 3;
		// Centres are three radii apart and the row is centred. For example, 5 circles of radius 4
		// span 48 px from the first centre to the last.
		float x = (getWidth() - step * (mCount - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++)
		{
			canvas.drawCircle(x + i * step, y, mRadius, i == mCurrent ? mActivePaint : mInactivePaint);
		}
	}
}
