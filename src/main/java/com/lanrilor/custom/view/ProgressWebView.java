/*
 * Adds a horizontal progress bar as a child at the top of the web view. It also installs a chrome
 * client that moves the bar with page progress and hides it once loading reaches 100.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin bar on top that shows the page's load progress.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView
{

	private final ProgressBar mProgressBar;

	public ProgressWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Three density-independent pixels, e.g. 6 px at density 2.0.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		addView(mProgressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
		// Setting another WebChromeClient later replaces this one, and the bar stops updating.
		setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				mProgressBar.setProgress(newProgress);
				mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
