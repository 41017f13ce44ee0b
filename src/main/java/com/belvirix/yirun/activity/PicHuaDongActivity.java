/*
 * Pages through a list of picture strings full-screen. The intent supplies a serialized list under
 * "picList" and a start index under "position". When the list is non-empty, doSlide connects the
 * adapter, buffer, circle indicator and timing to the ViewFlow and jumps to the start index. Each
 * page switch rewrites the title as a one-based counter.
 */
package com.belvirix.yirun.activity;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.adapter.PicImgFlowAdapter;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.ViewFlow;

import java.util.List;

public class PicHuaDongActivity extends ZDevActivity {
	@BindID(id=R.id.head_return)
	private Button head_return;
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.main_viewflow)
	private ViewFlow main_viewflow;
	
	@BindID(id=R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;
	private List<String> listPic;
	int position;
	private PicImgFlowAdapter adapter = null;
	@Override
	public int initLayoutView() {
		return R.layout.activity_pichd;
	}

	@Override
	public void initData() {
	
		Intent intent=getIntent();
		head_title.setText("图片浏览");
		listPic=(List<String>) intent.getSerializableExtra("picList");
		// Bundle.getInt gives 0 when "position" is absent, but getExtras() must return extras for
		// this line to run.
		position=intent.getExtras().getInt("position");
		// A null or empty list skips doSlide, and the title keeps its fixed "picture browsing"
		// text.
		if (listPic != null && listPic.size() > 0) {
			doSlide();
		}
	}

	@Override
	public void initViewListener() {
		main_viewflow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener(){

			@Override
			public void onSwitched(View view, int position) {
				// The switch position counts from zero, so the first of five pictures shows "1  of
				// 5".
				head_title.setText((position+1)+"  of  "+listPic.size());
				
			}});
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	private void doSlide(){
		
		adapter = new PicImgFlowAdapter(PicHuaDongActivity.this,listPic);
		main_viewflow.setAdapter(adapter);
		// The side buffer is set to the full picture count.
		main_viewflow.setmSideBuffer(listPic.size()); // 实际图片张数
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The indicator receives the screen width in pixels along with the number of circles to
		// draw.
		main_viewflowindic.setCircleCount(dm.widthPixels,listPic.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		main_viewflow.setTimeSpan(5000);
		System.out.println("fifidkiii:"+position);
		// The selection is set last, after the adapter and indicator are attached, so the flow
		// opens on the requested picture.
		main_viewflow.setSelection(position); // 设置初始位置
		
		
		
	}

}
