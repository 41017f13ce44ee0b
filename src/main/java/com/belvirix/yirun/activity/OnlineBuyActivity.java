/*
 * Shows a web page inside the app. The launching intent supplies the page address and the header
 * text as string extras. The title bar shows that text, the ProgressWebView is set up for scripts,
 * DOM storage, file access and fit-to-screen layout, and then it loads the address. The return
 * button closes the screen.
 */
package com.belvirix.yirun.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.ProgressWebView;

public class OnlineBuyActivity extends ZDevActivity {
	/**
	 * Filled only from intent extras in initData; latitude and longitude are stored there too.
	 */
	private String url,head_name,latitude,longitude;

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.detail_web_view)
	private ProgressWebView detail_web_view;
	@Override
	public int initLayoutView() {
		return R.layout.activity_onlinebuy;
	}

	@SuppressLint({ "SetJavaScriptEnabled"})
	@Override
	public void initData() {
		detail_web_view.getSettings().setJavaScriptEnabled(true);
		head_name=getIntent().getStringExtra("head_name");
		url=getIntent().getStringExtra("url");
		latitude=getIntent().getStringExtra("latitude");
		longitude=getIntent().getStringExtra("longitude");
		head_title.setText(head_name);	
		detail_web_view.getSettings().setJavaScriptEnabled(true);
		detail_web_view.getSettings().setDomStorageEnabled(true);
		detail_web_view.getSettings().setAllowFileAccess(true);
		WebSettings settings = detail_web_view.getSettings();
		 settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		 settings.setSupportZoom(true);
		 // Wide viewport together with overview mode lays the page out at its declared width and
		 // then zooms out so the whole width fits the view.
		 settings.setUseWideViewPort(true);
		 settings.setLoadWithOverviewMode(true);
		 // Links the page follows load back into this same view; returning true tells the WebView
		 // the navigation was handled here.
		 detail_web_view.setWebViewClient(new WebViewClient(){
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 view.loadUrl(url);
				return true;
			}
			});
		 detail_web_view.loadUrl(url);
	
		
	}
	

	@Override
	public void initViewListener() {

		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}



}
