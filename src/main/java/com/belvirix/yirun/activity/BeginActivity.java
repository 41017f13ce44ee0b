/*
 * Decides at launch whether to show intro slides. If no "isfirst" value is stored in the "first"
 * preferences, it shows a four-page auto-advancing ViewFlow; otherwise it opens WelcomeActivity
 * and closes itself.
 */
package com.belvirix.yirun.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;

import com.belvirix.yirun.R;
import com.belvirix.yirun.adapter.BeginImgFlowAdapter;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.ViewFlow;

public class BeginActivity extends ZDevActivity {
	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;

	@Override
	public int initLayoutView() {
		return R.layout.activity_begin;
	}

	@Override
	public void initData() {
		SharedPreferences pf = getSharedPreferences("first", MODE_PRIVATE);
		// -1 is the default for an unset key, so it marks a value never stored; nothing in this
		// class writes the key.
		int isFirst = pf.getInt("isfirst", -1);
		if (isFirst == -1) {
			// The indicator is hidden even though doSlide still links it to the flow.
			main_viewflowindic.setVisibility(View.GONE);
			doSlide();
		} else {
			startActivity(new Intent(this,WelcomeActivity.class));
			finish();
		}
	}

	@Override
	public void initViewListener() {
		main_viewflow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
			}
		});

	}

	private void doSlide() {
		main_viewflow.setAdapter(new BeginImgFlowAdapter(this));
		main_viewflow.setmSideBuffer(4);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Passes the screen width in pixels and a count of 4, matching the four-page side buffer.
		main_viewflowindic.setCircleCount(dm.widthPixels, 4);
		main_viewflow.setFlowIndicator(main_viewflowindic);
		main_viewflow.setTimeSpan(5000L);
		main_viewflow.setSelection(0);
	}
}
