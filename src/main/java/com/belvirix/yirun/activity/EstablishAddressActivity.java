/*
 * Collects a recipient name, phone number and address, and on a tap of the header's "新增" text
 * posts them with the logged-in user's id to the add-address endpoint. initData builds the
 * progress dialog and sets the header text. initViewListener wires the back button and the submit
 * handler, which validates the fields, shows the dialog, sends the signed POST and dismisses the
 * dialog in both callbacks. A "0000" header state closes the screen; any other outcome keeps the
 * form open and shows a toast.
 */
package com.belvirix.yirun.activity;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.app.AppContext;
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
 * 新建地址
 */

public class EstablishAddressActivity extends ZDevActivity {

	@BindID(id=R.id.head_return)
	private Button head_return;
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.head_service)
	private TextView head_service;
	@BindID(id=R.id.receivingUserName)
	private EditText receivingUserName_ed;
	@BindID(id=R.id.receivingAddress)
	private EditText receivingAddress_ed;
	@BindID(id=R.id.phone)
	private EditText phone_ed;
	
	/**
	 * Created once in initData and shown and dismissed by the submit handler, so initData has to
	 * run before any tap on head_service.
	 */
	private Dialog dialog;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_newaddress;
	}

	@Override
	public void initData() {
		dialog = DialogBuildUtils.with().createProgressDialog(this).setMessage("请稍后...").create();
		
		head_title.setText("新增地址");
		head_service.setText("新增");
		
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/*
		 * 新增
		 */
		head_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Fields are checked in the order name, phone, address, and only the first empty
				// one is reported; the phone is tested only for being non-empty, not for its
				// format.
				if(StringUtils.isEmpty(receivingUserName_ed.getText().toString())){
					NewDataToast.makeText(EstablishAddressActivity.this, "请输入您的姓名").show();
					return;
				}else if(StringUtils.isEmpty(phone_ed.getText().toString())){
					NewDataToast.makeText(EstablishAddressActivity.this, "请输入您的手机号码").show();
					return;
				}else if(StringUtils.isEmpty(receivingAddress_ed.getText().toString())){
					NewDataToast.makeText(EstablishAddressActivity.this, "请输入您的地址").show();
					return;
				}
				
				dialog.show();
				
				// Reads the current user from the application singleton; appContext.user must be
				// non-null here, or the regUserId read throws.
				AppContext appContext = (AppContext) AppContext.getInstance();
				ZHttpPostRequest httpPostRequest = ZRequestCreator.creatorPost(EstablishAddressActivity.this, "http://203.0.113.10/apiOrder/addReceivingAddress.htm");
				httpPostRequest.setPostValue("regUserId", appContext.user.regUserId);
				httpPostRequest.setPostValue("receivingUserName", receivingUserName_ed.getText().toString());
				httpPostRequest.setPostValue("receivingAddress", receivingAddress_ed.getText().toString());
				httpPostRequest.setPostValue("phone", phone_ed.getText().toString());
				httpPostRequest.setSign("YOUR_SIGN_KEY");
				httpPostRequest.doRequest(new ResponseListener() {
					
					@Override
					public void onSuccess(String response) {
						
						dialog.dismiss();
						
						Log.i("TAG", response);
						
						// json2Bean can yield null for a body it cannot parse, which is why both
						// branches below test success for null before reading header.
						Success success = BeanUtils.json2Bean(response, Success.class);
						 
						 if(success != null && success.header.state.equals("0000")){
							 NewDataToast.makeSuccessText(EstablishAddressActivity.this, "新增成功").show();
							 finish();
						 }else{
							 // Shows the server's header.msg when the body parsed but the state
							 // was not "0000", and the generic retry text when it did not parse.
							 NewDataToast.makeText(EstablishAddressActivity.this, success != null ? success.header.msg : "操作失败，请重试...").show();
						 }
						
					}
					
					@Override
					public void onFailure() {
						dialog.dismiss();
						NewDataToast.makeText(EstablishAddressActivity.this, "操作失败，请重试...").show();
					}
				});
			}
		});
		
	}

}
