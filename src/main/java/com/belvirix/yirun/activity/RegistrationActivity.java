/*
 * Registers a new account using a phone number, an SMS verification code and a password. Tapping
 * the code label validates the number, requests a code and starts a 60-second countdown: a Timer
 * posts a message every second, and handler advances the count on the main thread and restores the
 * label at 60. The register button checks all three fields locally, posts them with a signature
 * and closes the screen when the server answers with state "0000".
 */
package com.belvirix.yirun.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.bean.Success;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 */
public class RegistrationActivity extends ZDevActivity{

	@BindID(id=R.id.head_title)
	private TextView head_title;

	@BindID(id=R.id.head_return)
	private Button head_return;
	
	@BindID(id=R.id.userPhone)
	private EditText userPhone;
	
	@BindID(id=R.id.verification_code)
	private EditText verification_code;
	
	@BindID(id=R.id.code)
	private TextView code;
	
	@BindID(id=R.id.cipher_et)
	private EditText cipher_et;
	
	@BindID(id=R.id.login_btn)
	private Button login_btn;
	private Dialog dialog;
	private Timer  timer;
	/**
	 * Seconds elapsed in the code countdown; written by the click listener, the request callbacks
	 * and handler, with 60 or more meaning finished.
	 */
	private int time;

	@Override
	public int initLayoutView() {
		return R.layout.activity_registration;
	}

	@Override
	public void initData() {
		dialog=DialogBuildUtils.with().createProgressDialog(this).setMessage("正在注册...").create();
		head_title.setText("注册");
	}

	@Override
	public void initViewListener() {
		code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!StringUtils.validateMobileNO(userPhone.getText().toString())) {
					NewDataToast.makeText(RegistrationActivity.this, "请输入正确的手机号码").show();
					return;
				}
				// Restarts the count from 0 on each new request; the label is made unclickable
				// below, so only one countdown runs at a time.
				time=0;
				TimerTask task = new TimerTask(){
					 public void run() {    
						 Message message = new Message();      
						 message.what = time;
						 handler.sendMessage(message);
					 }  
				  }; 
				 timer=new Timer();
				 // First tick after 1 ms, then every second; the message carries time but handler
				 // ignores msg.what and reads the field.
				 timer.schedule(task,1,1000);
				 code.setClickable(false);
				 ZHttpGetRequest request=ZRequestCreator.creatorGet(RegistrationActivity.this, "http://203.0.113.10/apiRegUser/createRegCode.htm");
				 request.setValue("mobileNo", userPhone.getText().toString());
				 request.setSign("SIGN_KEY_PLACEHOLDER");
				 request.doRequest(new ResponseListener() {
					
					@Override
					public void onSuccess(String data) {
						Log.i("TAG", data);
						Success response=BeanUtils.json2Bean(data, Success.class);
						if (response==null||!response.header.state.equals("0000")) {
							// Setting 60 ends the countdown on the next tick: handler raises it to
							// 61, restores the label and cancels the timer.
							time=60;
							NewDataToast.makeText(RegistrationActivity.this, response != null ? response.header.msg : "发送失败，请重试...").show();
						}
					}
					
					@Override
					public void onFailure() {
						time=60;
						NewDataToast.makeText(RegistrationActivity.this, "发送失败，请重试...").show();
					}
				});

			}
		});
		
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		login_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!StringUtils.validateMobileNO(userPhone.getText().toString())) {
					NewDataToast.makeText(RegistrationActivity.this, "请输入正确的手机号码").show();
					return;
				}
				// Only lengths are checked here: at least 6 characters for the code and the
				// password; the server decides whether the code is correct.
				if (StringUtils.isEmpty(verification_code.getText().toString())||verification_code.getText().toString().length()<6) {
					NewDataToast.makeText(RegistrationActivity.this, "请输入正确的验证码").show();
					return;
				}
				if (StringUtils.isEmpty(cipher_et.getText().toString())||cipher_et.getText().toString().length()<6) {
					NewDataToast.makeText(RegistrationActivity.this, "请输入6位以上的密码").show();
					return;
				}
				dialog.show();
				ZHttpPostRequest postRequest=ZRequestCreator.creatorPost(RegistrationActivity.this, "http://203.0.113.10/apiRegUser/regUser.htm");
				postRequest.setPostValue("mobileNo", userPhone.getText().toString());
				postRequest.setPostValue("validateCode", verification_code.getText().toString());
				postRequest.setPostValue("password", cipher_et.getText().toString());
				postRequest.setSign("SIGN_KEY_PLACEHOLDER");
				postRequest.doRequest(new ResponseListener() {
					
					@Override
					public void onSuccess(String data) {
						dialog.dismiss();
						Success response=BeanUtils.json2Bean(data, Success.class);
						if (response!=null&&response.header.state.equals("0000")) {
							NewDataToast.makeSuccessText(RegistrationActivity.this, "注册成功").show();
							finish();
						}else {
							NewDataToast.makeText(RegistrationActivity.this, response != null ? response.header.msg : "注册失败，请重试...").show();
						}
					}
					
					@Override
					public void onFailure() {
						dialog.dismiss();
						NewDataToast.makeText(RegistrationActivity.this, "注册失败，请重试...").show();
					}
				});
			}
		});
		
	}
	/**
	 * Runs on the main thread, so the label can be updated here. For example, after the third tick
	 * time is 3 and the label shows a 57 second wait.
	 */
	Handler handler = new Handler(){
		 @Override 
		 public void handleMessage(Message msg) {
			 // 只在主线程计数，失败时置为60才不会被计时线程覆盖
			 time++;
			 if (time<60) {
				 code.setTextColor(getResources().getColor(R.color.main_head));
				 code.setText("重新发送("+(60-time)+")");
			}else {
				code.setText("重新发送");
				code.setTextColor(getResources().getColor(R.color.main_head_t));
				code.setClickable(true);
				timer.cancel();
			}
		 } 
	 }; 

	/**
	 * Stops the timer so no further ticks reach handler after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
