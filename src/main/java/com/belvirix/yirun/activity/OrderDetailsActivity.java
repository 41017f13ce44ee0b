/*
 * Displays one order, read-only. The launching intent carries the receiver name, address, start
 * time, goods name and status as string extras. initData stores them in fields and writes each
 * into a labeled text view under a fixed "order details" title. The return button only closes the
 * screen.
 */
package com.belvirix.yirun.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.StringUtils;

public class OrderDetailsActivity extends ZDevActivity {
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.receivingUserName_tv)
	private TextView  receivingUserName_tv;
	@BindID(id=R.id.commodityName_tv)
	private TextView commodityName_tv;
	@BindID(id=R.id.starttimeStamp_tv)
	private TextView starttimeStamp_tv;
	@BindID(id=R.id.receivin1gAddress_tv)
	private TextView receivin1gAddress_tv;
	@BindID(id=R.id.stateName_tv)
	private TextView stateName_tv;
	
	private String receivingUserName,receivingAddress,starttimeStamp,commodityName,stateName;

	@Override
	public int initLayoutView() {
		return R.layout.activity_orderdetails;
	}

	@Override
	public void initData() {
		head_title.setText("订单详情");
		Intent intent=getIntent();
		// getStringExtra returns null for an absent key, and string concatenation then shows the
		// text "null" after the label.
		receivingUserName=intent.getStringExtra("receivingUserName");
		receivingAddress=intent.getStringExtra("receivingAddress");
		starttimeStamp=
				intent.getStringExtra("starttimeStamp");
		commodityName=intent.getStringExtra("commodityName");
		stateName=intent.getStringExtra("stateName");
	
		// The leading spaces pad the two-character labels (name, goods, time) toward the width of
		// the four-character address and status labels below.
		receivingUserName_tv.setText("        姓名："+receivingUserName);
		
		commodityName_tv.setText("        商品："+commodityName);
		
		
		// The raw start-time extra is passed unchanged to StringUtils.getStrTime, and whatever
		// text it returns is shown after the time label.
		starttimeStamp_tv.setText("        时间："+StringUtils.getStrTime(starttimeStamp));
		
	
		receivin1gAddress_tv.setText("收货地址："+receivingAddress);
		
	
		stateName_tv.setText("订单状态："+stateName);
		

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
