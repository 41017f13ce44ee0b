package com.lanrilor.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid as tall as all its rows, for use inside a scrolling parent.
 */
public class ScrollGridView extends GridView
{

	public ScrollGridView(Context context)
	{
		super(context);
	}

	public ScrollGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// AT_MOST with a huge size makes the grid measure every row. The value is shifted because
		// a measure spec keeps its size in 30 bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
