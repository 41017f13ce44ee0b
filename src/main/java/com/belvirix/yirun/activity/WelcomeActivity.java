package com.belvirix.yirun.activity;

import android.content.Intent;
import android.os.Handler;

import com.belvirix.yirun.R;
import com.lanrilor.activity.base.ZDevActivity;

/**
 * 欢迎页：显示片刻后进入主界面
 */
public class WelcomeActivity extends ZDevActivity {
	/**
	 * How long the splash stays before the main screen opens.
	 */
	private static final long DELAY_MILLIS = 1000L;
	/**
	 * The Handler is built with the activity, so it posts to the main thread's looper.
	 */
	private Handler handler = new Handler();
	/**
	 * This runs once, after the delay. It opens the main screen and finishes the splash, so back
	 * from the main screen does not return here.
	 */
	private Runnable toMain = new Runnable() {

		@Override
		public void run() {
			startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
			finish();
		}
	};

	@Override
	public int initLayoutView() {
		return R.layout.activity_welcome;
	}

	@Override
	public void initData() {
		handler.postDelayed(toMain, DELAY_MILLIS);
	}

	@Override
	public void initViewListener() {
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early (back key) must not open the main screen afterwards.
		handler.removeCallbacks(toMain);
		super.onDestroy();
	}
}
