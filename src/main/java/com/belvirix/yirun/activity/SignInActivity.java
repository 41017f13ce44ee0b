/*
 * Shows the user's points and lets them sign in for one more point or open a lottery page. Each
 * time the screen starts, userInfo fetches the current points in the background, then shows them
 * and saves the user through modifyInfo. The sign-in button posts a request in the background, and
 * on success it adds one point locally, saves it and updates the text. Both background tasks read
 * regUserId from, and write remainingIntegral into, the shared appContext.user. They rely on
 * initData having set appContext before onStart runs.
 */
package com.belvirix.yirun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.bean.BBKLoginTotal;
import com.belvirix.yirun.bean.BBKStringResponse;
import com.belvirix.yirun.net.service.BBKLoginService;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.AsyncExecutor;

/**
 * 签到
 *
 */
public class SignInActivity extends ZDevActivity {
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.head_return)
	private Button head_return;
	@BindID(id=R.id.signin_btn)
	private Button signin_btn;
	@BindID(id=R.id.qiandao_btn)
	private Button qiandao_btn;
	@BindID(id=R.id.signin_tv)
	private TextView signin_tv;
	/**
	 * Shared holder of the logged-in user, read and written by both background tasks and by the
	 * click handlers.
	 */
	AppContext appContext;
	/**
	 * Built once in initData and reused for every sign-in press. userInfo uses its own local
	 * dialog instead.
	 */
	private Dialog dialog;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_signin;
	}

	@Override
	public void initData() {
		dialog=DialogBuildUtils.with().createProgressDialog(this).setMessage("正在签到...").create();
		// Touching outside does not close the dialog, so it stays up until doForegroundTask
		// dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		appContext=(AppContext)AppContext.getInstance();
		head_title.setText("签到");
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the screen, not only at creation, so the points shown are
		// refetched each time.
		userInfo();
	}
	@Override
	public void initViewListener() {
		signin_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OnlineBuyActivity receives the page title and address as extras, with the user's
				// regUserId appended as a query parameter.
				Intent intent=new Intent(SignInActivity.this, OnlineBuyActivity.class);
	    		intent.putExtra("head_name", "幸运转盘");
	    		intent.putExtra("url", "http://203.0.113.10/app/lottery.htm?userId="+appContext.user.regUserId);
	            startActivity(intent);
			}
		});
		qiandao_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.show();
				new AsyncExecutor() {
					// Stays null if the request throws. The foreground step then only dismisses
					// the dialog.
					private BBKStringResponse result=null;

					@Override
					public void doForegroundTask(Message status) {
						dialog.dismiss();
						// A header state of "0000" means success. Points are bumped locally
						// instead of refetched, so 9 becomes 10, is saved, and is shown.
						if(result!=null&&result.header.state.equals("0000")){
							NewDataToast.makeSuccessText(SignInActivity.this, "签到成功").show();
							appContext.user.remainingIntegral+=1;
							appContext.modifyInfo(appContext.user);
							signin_tv.setText("您目前有"+appContext.user.remainingIntegral+"积分, 10积分可以抽一次奖");
						}else if(result!=null){
							// Any other state shows the server's own message.
							NewDataToast.makeText(SignInActivity.this, result.header.msg).show();
						}
					}

					@Override
					public Message doBackgroundTask() {
						try {
							BBKLoginService loginService=new BBKLoginService();
							// The background step only stores the response; all view changes wait
							// for doForegroundTask.
							result=loginService.qiandao(appContext.user.regUserId);
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						// The returned Message is empty, and doForegroundTask ignores its status
						// and reads result instead.
						return new Message();
					}
				}.execute();
			}
		});
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void userInfo(){
		// This local dialog shadows the field, so the sign-in dialog is left untouched.
		final Dialog dialog=DialogBuildUtils.with().createProgressDialog(SignInActivity.this).setMessage("请稍后..").create();
		dialog.show();
		new AsyncExecutor() {

			@Override
			public void doForegroundTask(Message status) {
				dialog.dismiss();
				// Shows the points even when the fetch failed, using whatever value
				// appContext.user already held.
				signin_tv.setText("您目前有"+appContext.user.remainingIntegral+"积分, 10积分可以抽一次奖");
				appContext.modifyInfo(appContext.user);
			}

			@Override
			public Message doBackgroundTask() {
				try {
					BBKLoginService service=new BBKLoginService();
					BBKLoginTotal user=service.userInfo(appContext.user.regUserId);
					// The stored points change only when both the response and its data are
					// present.
					if(user!=null&&user.data!=null){
						appContext.user.remainingIntegral=user.data.remainingIntegral;
					}
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return new Message();
			}
		}.execute();
	}
}
