/*
 * Builds the "my" tab, whose views are injected through @BindID fields, and sets the login
 * button's label from whether AppContext currently holds a user. initViewListener wires every
 * click. Collection and personal-info rows open their screens only for a logged-in user; otherwise
 * they show the bottom PopupWindows offering login, registration or cancel. The logout button asks
 * for confirmation, then resets the label, raises accountChanged and calls logout. The version row
 * runs VersionManager against BLConstant.updatePath, and the information row opens its screen with
 * no login check.
 */
package com.belvirix.yirun.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belvirix.yirun.R;
import com.belvirix.yirun.activity.CollectionActivity;
import com.belvirix.yirun.activity.InformationActivity;
import com.belvirix.yirun.activity.LoginActivity;
import com.belvirix.yirun.activity.PersonalInformationActivity;
import com.belvirix.yirun.activity.RegistrationActivity;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.net.service.BLConstant;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.version.VersionManager;

/**
 * 我的 Fragment
 */
public class MyFragment extends ZDevFragment{

	@BindID(id = R.id.login_bt)
	private Button login_bt;
	
	@BindID(id =R.id.my_collection)
	private LinearLayout my_collection;
	
	@BindID(id =R.id.welcome)
	private LinearLayout my_infor;
	
	@BindID(id =R.id.setting_address)
	private LinearLayout setting_address;
	// 注销登录按钮
	@BindID(id =R.id.close_login_btn)
	private Button close_login_btn;
	
	// 信息布局
	@BindID(id =R.id.information_lin)
	private LinearLayout information_lin;
	
	@Override
	public int initLayoutView() {
		
		// The inflated layout must contain every id bound above, because initViewListener uses
		// those fields directly.
		return R.layout.fragment_my;
	}

	@Override
	public void initData() {
		// The label reflects login state at the moment initData runs; the logout handler below
		// also rewrites it directly.
		initButton();
	}
	
	public void initButton(){
		AppContext appContext=(AppContext) AppContext.getInstance();
		// A null user means nobody is logged in, which selects the "tap to log in" label;
		// otherwise the label offers switching accounts.
		if(appContext.user==null){
			login_bt.setText("点击登录");
			
		}else{
			login_bt.setText("切换账号");
		}
	}
	
	@Override
	public void initViewListener() {
		
		login_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),LoginActivity.class);
				// The extra "type" = 1 is handed to LoginActivity; its meaning is decided there.
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		// 我的收藏
		my_collection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AppContext appContext=(AppContext) AppContext.getInstance();
				if (appContext.user == null) {
					PopupWindows pop = new PopupWindows(getActivity());
					// setting_address serves only as the anchor that supplies a window token;
					// Gravity.BOTTOM with offsets 0,0 puts the popup at the bottom of the window.
					pop.showAtLocation(setting_address, Gravity.BOTTOM, 0, 0);
				} else {
					startActivity(new Intent(getActivity(),
							CollectionActivity.class));
				}
			}
		});
		
		// 基本信息
		my_infor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AppContext appContext=(AppContext) AppContext.getInstance();
				if (appContext.user == null) {
					PopupWindows pop = new PopupWindows(getActivity());
					pop.showAtLocation(setting_address, Gravity.BOTTOM, 0, 0);
				} else {
					startActivity(new Intent(getActivity(),
							PersonalInformationActivity.class));
				}
			}
		});
		
		// 检查版本更新
		setting_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The check runs on every tap, using the update path constant and the flag true.
				VersionManager.with(getActivity()).checkVersion(BLConstant.updatePath, true);
			}
		});
		
		close_login_btn.setOnClickListener(new View.OnClickListener() {
			// Fetched once when the listener is built; user is still read on each click, so later
			// login or logout is seen.
			AppContext appContext=(AppContext) AppContext.getInstance();
			@Override
			public void onClick(View v) {
				// With no user logged in the tap does nothing, so no confirmation dialog appears.
				if(appContext.user!=null){
					DialogBuildUtils.with().createHintDialog(getActivity()).setTitle("提示")
					.setMessage("是否注销该账户？").setLeftButton("是", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The label is reset first so the button reads "tap to log in" as soon
							// as the user confirms.
							login_bt.setText("点击登录");
							// accountChanged is set before logout() is called; keep this order if either
							// step moves.
							appContext.accountChanged=true;
							appContext.logout();
						}
					}).setRigthButton("取消", null).create().show();
				}
			}
		});
		
		information_lin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the collection and info rows, this opens without checking for a logged-in
				// user.
				startActivity(new Intent(getActivity(),InformationActivity.class));
			}
		});
	}
	
	public void onclicklogin(View v) {
	
	}
	
	/**
	 * 登录提示框
	 */
	public class PopupWindows extends PopupWindow {

		private Context mContext;

		public PopupWindows(Context mContext) {

			this.mContext = mContext;
			// 加载布局
			View view = View.inflate(mContext, R.layout.infor_choice_type_pop,
					null);
			// 设置宽高
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			// Full window width, and only as tall as the inflated content.
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			// 设置背景
			setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
			// Focusable and outside-touchable, together with the background drawable set above,
			// let a tap outside the popup close it.
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);

			setAnimationStyle(R.style.PopupAnimation);

			// Whatever the ids are called, the first button opens login, the second registration,
			// and the third only closes the popup.
			Button loginBtn = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button registerBtn = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancelBtn = (Button) view.findViewById(R.id.item_popupwindows_cancel);

			loginBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// startActivity and getActivity belong to the enclosing fragment, while
					// dismiss closes this popup after the screen is started.
					startActivity(new Intent(getActivity(), LoginActivity.class));
					dismiss();
				}
			});
			registerBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					startActivity(new Intent(getActivity(), RegistrationActivity.class));
					dismiss();
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dismiss();
				}
			});
		}
	}

}
