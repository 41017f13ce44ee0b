/*
 * Shows the logged-in user's receiving addresses, fetched from the server, and lets the user open
 * one for editing, return one to the calling screen, or go create a new one. The list is requested
 * in initData and again in each onResume. Each request shows the loading dialog and installs a
 * fresh adapter when the response state is "0000". The parsed response is kept in the address
 * field, and the item click handler indexes into it by position, so clicks always use the latest
 * successful load.
 */
package com.belvirix.yirun.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.adapter.AddressListAdapter;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.bean.Address;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;

public class AddressActivity extends ZDevActivity {

	@BindID(id=R.id.order_list)
	private ListView order_list;
	@BindID(id=R.id.head_return)
	private Button head_return;
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.head_service)
	private ImageButton head_service;
	
	private Dialog loadingDialog;
	
	private Address address;
	/**
	 * False by default; true when the caller opened this screen to pick an address instead of to
	 * manage them.
	 */
	private boolean isChange = false;

	@Override
	public int initLayoutView() {
		return R.layout.activity_address;
	}

	@Override
	public void initData() {
		isChange = getIntent().getBooleanExtra("isChange", false);
		head_title.setText("地址管理");
		loadingDialog = DialogBuildUtils.with().createProgressDialog(this).setMessage("正在加载...").create();
		getData();
	}
	
	@Override
	protected void onResume() {
		// Reloading here makes edits, deletes and new addresses made on the screens started from
		// this one appear when the user comes back.
		getData();
		super.onResume();
	}
	
	private void getData(){
		loadingDialog.show();
		AppContext appContext = (AppContext)AppContext.getInstance();
		ZHttpGetRequest getRequest = ZRequestCreator
				.creatorGet(this,"http://203.0.113.10/apiOrder/findReceivingAddressList.htm");
		// Needs AppContext.user to be set, so this screen assumes a logged-in user.
		getRequest.setValue("regUserId", appContext.user.regUserId);
		getRequest.setSign("YOUR_SIGN_KEY");
		getRequest.doRequest(new ResponseListener() {
			
			@Override
			public void onSuccess(String info) {
				Log.i("TAG", info);
				loadingDialog.dismiss();
				address = BeanUtils.json2Bean(info, Address.class);
				if(address != null){
					// Only state "0000" replaces the list; any other state or an unparsable
					// response leaves the previous list shown with no message.
					if(address.header.state.equals("0000")){
						order_list.setAdapter(new AddressListAdapter(AddressActivity.this, address.data));
					}
				}
			}
			
			@Override
			public void onFailure() {
				loadingDialog.dismiss();
				NewDataToast.makeText(AddressActivity.this, "加载失败，请重试...").show();
			}
		});
	}

	@Override
	public void initViewListener() {
		
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressActivity.this.finish();
			}
		});
		
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(!isChange){
					Intent intent = new Intent(AddressActivity.this,AddressDetailActivity.class);
					// Forwards the tapped entry's fields and its id so the detail screen can
					// prefill the form and target that record.
					intent.putExtra("receivingUserName", address.data.get(position).receivingUserName);
					intent.putExtra("phone", address.data.get(position).phone);
					intent.putExtra("receivingAddress", address.data.get(position).receivingAddress);
					intent.putExtra("addressId", address.data.get(position).addressId);
					startActivity(intent);
				}else{
					// The result carries only the name, phone and address text, with no addressId,
					// returned with RESULT_OK before closing.
					Intent intent = new Intent();
					intent.putExtra("receivingUserName", address.data.get(position).receivingUserName);
					intent.putExtra("phone", address.data.get(position).phone);
					intent.putExtra("receivingAddress", address.data.get(position).receivingAddress);
					setResult(Activity.RESULT_OK, intent);
					AddressActivity.this.finish();
				}
			}
		});
		
		head_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddressActivity.this, EstablishAddressActivity.class));
			}
		});
		
	}

}
