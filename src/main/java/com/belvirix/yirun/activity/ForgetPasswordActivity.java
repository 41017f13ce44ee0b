/*
 * Requests a password reset for a mobile number. A tap on the header's "重置" text validates the
 * number and posts it to the find-password endpoint; on a "0000" reply the user is told the new
 * password comes by SMS and the screen closes. The loading dialog built in initData surrounds the
 * request and is dismissed in both callbacks.
 */
package com.belvirix.yirun.activity;

import android.app.Dialog;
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
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

/*
 * 
 * 忘记密码
 */

public class ForgetPasswordActivity extends ZDevActivity {

	@BindID(id=R.id.head_return)
	private Button head_return;
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.head_service)
	private TextView head_service;
	@BindID(id=R.id.phone_et)
	private EditText phone_et;
	
	private Dialog loadingDialog;

	@Override
	public int initLayoutView() {
		return R.layout.activity_forgetpassword;
	}

	@Override
	public void initData() {
		head_service.setText("重置");
		head_title.setText("重置密码");
		
		loadingDialog = DialogBuildUtils.with().createProgressDialog(this).setMessage("请稍后...").create();
	}

	@Override
	public void initViewListener() {
		head_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// validateMobileNO gates the request; an invalid number only shows a toast and
				// sends nothing.
				if(!StringUtils.validateMobileNO(phone_et.getText().toString())){
					NewDataToast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号码").show();
					return;
				}
				
				loadingDialog.show();
				ZHttpPostRequest postRequest = ZRequestCreator.creatorPost(ForgetPasswordActivity.this, "http://203.0.113.10/apiRegUser/findPassword.htm");
				postRequest.setPostValue("mobileNo", phone_et.getText().toString());
				postRequest.setSign("YOUR_SIGN_KEY");
				postRequest.doRequest(new ResponseListener() {
					
					@Override
					public void onSuccess(String response) {
						loadingDialog.dismiss();
						
						// A null bean means the body could not be parsed and leads to the else
						// branch with the generic retry message, while a parsed non-"0000" reply
						// shows the server's header.msg.
						Success success = BeanUtils.json2Bean(response, Success.class);
						if(success != null && success.header.state.equals("0000")){
							 NewDataToast.makeText(ForgetPasswordActivity.this, "重置成功，密码通过短信已发至您的手机").show();
							 finish();
						}else {
							NewDataToast.makeText(ForgetPasswordActivity.this, success != null ? success.header.msg : "操作失败，请重试...").show();
						}
						
					}
					
					@Override
					public void onFailure() {
						// The network failure path has to dismiss the dialog too, or it would stay
						// on screen after a failed request.
						loadingDialog.dismiss();
						NewDataToast.makeText(ForgetPasswordActivity.this, "操作失败，请重试...").show();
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
		
	}

}
