/*
 * Edits or deletes one receiving address whose fields and id arrive as intent extras from the
 * address list. The three edit boxes are prefilled from those extras, and the original values are
 * kept so changed() can compare the current text against them. Each box's text watcher enables the
 * commit button, and switches its drawable, only while at least one field differs. Commit posts
 * the edited values with the address id, and the header service view posts a delete for the same
 * id. Both share one progress dialog and close the screen on state "0000".
 */
package com.belvirix.yirun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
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

public class AddressDetailActivity extends ZDevActivity {
	
	@BindID(id=R.id.head_return)
	private Button head_return;
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.head_service)
	private TextView head_service;
	
	@BindID(id=R.id.receivingUserName)
	private EditText receivingUserName_ed;
	@BindID(id=R.id.phone)
	private EditText phone_ed;
	@BindID(id=R.id.receivingAddress)
	private EditText receivingAddress_ed;

	@BindID(id=R.id.commit_btn)
	private Button commit_btn;

	/**
	 * Original values from the intent; they are never updated, since a successful commit closes
	 * the screen.
	 */
	private String receivingUserName;
	private String phone;
	private String receivingAddress;
	
	/**
	 * Not shown in any box; it identifies the record for both the edit and the delete request.
	 */
	private String addressId;
	
	/**
	 * Shared by the commit and delete requests; each dismisses it in both callbacks.
	 */
	private Dialog dialog;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_addaddress;
	}

	@Override
	public void initData() {
		
		dialog = DialogBuildUtils.with().createProgressDialog(this).setMessage("请稍后...").create();
		
		head_title.setText("地址详情");
		
		Intent intent = getIntent();
		receivingUserName = intent.getStringExtra("receivingUserName");
		receivingUserName_ed.setText(receivingUserName);
		
		phone = intent.getStringExtra("phone");
		phone_ed.setText(phone);
		
		receivingAddress = intent.getStringExtra("receivingAddress");
		receivingAddress_ed.setText(receivingAddress);
		
		addressId = intent.getStringExtra("addressId");
		
		// The commit listener is attached here rather than in initViewListener; whether it can
		// fire is governed separately through setClickable.
		commit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.show();
				ZHttpPostRequest postRequest = ZRequestCreator.creatorPost(AddressDetailActivity.this,
						"http://203.0.113.10/apiOrder/modiReceivingAddress.htm");
				postRequest.setPostValue("addressId", addressId);
				// Values are read from the boxes at click time, not from the stored originals.
				postRequest.setPostValue("receivingUserName", receivingUserName_ed.getText().toString());
				postRequest.setPostValue("receivingAddress", receivingAddress_ed.getText().toString());
				postRequest.setPostValue("phone", phone_ed.getText().toString());
				postRequest.setSign("YOUR_SIGN_KEY");
				postRequest.doRequest(new ResponseListener() {
					
					@Override
					public void onSuccess(String info) {
						dialog.dismiss();
						Success success = BeanUtils.json2Bean(info, Success.class);
						if(success != null){
							// A non-"0000" state only dismisses the dialog and keeps the screen
							// open without any message.
							if(success.header.state.equals("0000")){
								NewDataToast.makeSuccessText(AddressDetailActivity.this, "修改成功").show();
								finish();
							}
						}
					}
					
					@Override
					public void onFailure() {
						dialog.dismiss();
						NewDataToast.makeText(AddressDetailActivity.this, "操作失败,请重试...").show();
					}
				});
			}
		});
		// Starts disabled because the boxes still match the originals; the text watchers turn it
		// on once something differs.
		commit_btn.setClickable(false);
	}

	/**
	 * 任一项与原地址不同才可提交
	 */
	private boolean changed() {
		// Example: original name "Li"; typing "Lin" makes the first test true, so the form counts
		// as changed; deleting back to "Li" restores equality in all three fields and returns
		// false. If an extra was missing, its stored value is null, equals(null) is false, and any
		// edit to that box counts as changed.
		return !receivingUserName_ed.getText().toString().equals(receivingUserName)
				|| !phone_ed.getText().toString().equals(phone)
				|| !receivingAddress_ed.getText().toString().equals(receivingAddress);
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		head_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.show();
				
				// Deletion sends only the address id; the edited box contents are ignored.
				ZHttpPostRequest postRequest = ZRequestCreator.creatorPost(AddressDetailActivity.this, "http://203.0.113.10/apiOrder/delReceivingAddress.htm");
				postRequest.setPostValue("addressId", addressId);
				postRequest.setSign("YOUR_SIGN_KEY");
				postRequest.doRequest(new ResponseListener() {
					
					@Override
					public void onSuccess(String info) {
						dialog.dismiss();
						Success success = BeanUtils.json2Bean(info, Success.class);
						if(success != null){
							if(success.header.state.equals("0000")){
								NewDataToast.makeSuccessText(AddressDetailActivity.this, "删除成功").show();
								finish();
							}
						}
					}
					
					@Override
					public void onFailure() {
						dialog.dismiss();
						NewDataToast.makeText(AddressDetailActivity.this, "操作失败，请重试...").show();
					}
				});
			}
		});
		
		// Identical watchers sit on all three boxes because an edit in any one can change the
		// result of changed().
		receivingUserName_ed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both the click state and the drawable are switched together, so the button's
				// look always matches whether it can be pressed.
				if(!changed()){
					commit_btn.setClickable(false);
					commit_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_buy_miss));
				}else{
					commit_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_buy));
					commit_btn.setClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		phone_ed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!changed()){
					commit_btn.setClickable(false);
					commit_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_buy_miss));
				}else{
					commit_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_buy));
					commit_btn.setClickable(true);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		receivingAddress_ed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!changed()){
					commit_btn.setClickable(false);
					commit_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_buy_miss));
				}else{
					commit_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_buy));
					commit_btn.setClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

}
