/*
 * Shows one of two bundled HTML pages in a web view, picked by the "type" extra. A value of "1"
 * loads the disclaimer and any other value loads the terms page. The screen reuses the commodity
 * detail layout, so it hides the head_service view and wires only the return button.
 */
package com.belvirix.yirun.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.ProgressWebView;

/**
 * 协议
 */
public class StatementActivity extends ZDevActivity{
	@BindID(id=R.id.webView)
	private ProgressWebView webView;
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.head_service)
	private TextView head_service;
	@BindID(id=R.id.head_return)
	private Button head_return;
	private String type;
	private String url;
	@Override
	public int initLayoutView() {
		// Shared with the commodity detail screen, which is why head_service is hidden below.
		return R.layout.activity_commoditydetail;
	}

	@Override
	public void initData() {
		// The caller must supply this extra, since equals is called on it directly.
		type=getIntent().getStringExtra("type");
		head_service.setVisibility(View.GONE);
		if(type.equals("1")){
			url="file:///android_asset/meizi.html";
			head_title.setText("免责声明");
		}else{
			url="file:///android_asset/xieyi.html";
			head_title.setText("协议条款");
		}
		// All settings are applied before loadUrl, so the first load already uses them.
		webView.getSettings().setJavaScriptEnabled(true);             //支持js
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);             //设置支持文件访问
		WebSettings settings=webView.getSettings();
		//以WebView最小的页面来显示
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		//放大缩小
		settings.setSupportZoom(true);
		//wide viewport
		settings.setUseWideViewPort(true);
		//zoom out if the content width is greater than the width of the viewport
		settings.setLoadWithOverviewMode(true);
		webView.loadUrl(url);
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
