/*
 * Logs a user in with a mobile number and password. The login button validates both, sends them in
 * a signed GET and, on a "0000" reply, stores the returned data through AppContext.loginInfo and
 * closes the screen. The other header and text controls open registration, password recovery and a
 * statement page. The "type" extra read in initData decides whether a successful login also sets
 * AppContext.accountChanged.
 */
package com.belvirix.yirun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.bean.LoginSuccess;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

/*
 * 
 * 登录
 */
public class LoginActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.registration_btn)
	private Button registration_btn;
	@BindID(id = R.id.login_btn)
	private Button login_btn;
	@BindID(id = R.id.user_phone)
	private EditText mobileNo;
	@BindID(id = R.id.user_psw)
	private EditText password;
	@BindID(id = R.id.repeatPassworld)
	private TextView repeatPassworld;
	@BindID(id = R.id.head_service)
	private TextView head_service;

	private Dialog dialog;
	/**
	 * Copied from the starting intent's "type" extra and 0 when absent; only the value 1 changes
	 * behaviour, in the success callback.
	 */
	int type;       

	@Override
	public int initLayoutView() {
		return R.layout.activity_login;
	}

	@Override
	public void initData() {
		type = getIntent().getIntExtra("type", 0);
		dialog = DialogBuildUtils.with().createProgressDialog(LoginActivity.this).setMessage("正在登陆...").create();               
		head_title.setText("登陆");
	}

	@Override
	public void initViewListener() {
		/*
		 * 关闭页面
		 */
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets result code 0 with an empty intent, the same result the success path sets.
				setResult(0, new Intent());
				finish();
			}
		});
		registration_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegistrationActivity.class));
			}
		});

		// 登录
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The number must pass validateMobileNO, and then the password must have at least
				// 6 characters: "12345" is rejected, "123456" passes.
				if (!StringUtils.validateMobileNO(mobileNo.getText().toString())) {
					NewDataToast.makeText(LoginActivity.this, "请输入正确的手机号码").show();
					return;
				} else if (StringUtils.isEmpty(password.getText().toString())
						|| password.getText().toString().length() < 6) {
					NewDataToast.makeText(LoginActivity.this, "请输入6位以上密码").show();
					return;
				}

				dialog.show();
				ZHttpGetRequest getRequest = ZRequestCreator.creatorGet(
						LoginActivity.this, "http://203.0.113.10/apiRegUser/login.htm");
				getRequest.setValue("mobileNo", mobileNo.getText().toString());
				getRequest.setValue("password", password.getText().toString());
				getRequest.setSign("YOUR_SIGN_KEY");
				getRequest.doRequest(new ResponseListener() {

					@Override
					public void onSuccess(String response) {

						dialog.dismiss();

						LoginSuccess loginSuccess = BeanUtils.json2Bean(
								response, LoginSuccess.class);

						// On a parsed non-"0000" reply the server's header.msg is shown; when the
						// body does not parse, only the dialog closes and no message appears.
						if (loginSuccess != null
								&& loginSuccess.header.state.equals("0000")) {
							AppContext appContext = (AppContext) AppContext
									.getInstance();
							appContext.loginInfo(loginSuccess.data);

							NewDataToast.makeSuccessText(LoginActivity.this,
									"登陆成功").show();
							setResult(0, new Intent());
							// accountChanged is set only when the screen was started with type 1,
							// and only after loginInfo has stored the new data.
							if(type == 1) appContext.accountChanged = true;
							finish();
						} else if (loginSuccess != null) {
							NewDataToast.makeText(LoginActivity.this,
									loginSuccess.header.msg).show();
						}
					}

					@Override
					public void onFailure() {
						dialog.dismiss();
						NewDataToast.makeText(LoginActivity.this,
								"登陆超时，请重试...").show();
					}
				});
			}
		});

		/*
		 * 忘记密码
		 */
		repeatPassworld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						ForgetPasswordActivity.class));
			}
		});
		head_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, StatementActivity.class);
				// The statement screen receives type as the string "2", not as an int.
				intent.putExtra("type", "2");
				startActivity(intent);
			}
		});

	}
}
