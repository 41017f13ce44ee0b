/*
 * Shows the logged-in user's orders in a list. initData builds a progress dialog, then getData
 * either shows the login popup when there is no user or sends a signed GET request. That request
 * carries page size, page 1, the current typeName and the user id. A response whose header state
 * is "0000" fills a new adapter or swaps the list of the existing one. The three radio buttons set
 * typeName to 1, 3 or 2 and reload. Tapping a row opens commodity details with that row's
 * commodity and shop ids.
 */
package com.belvirix.yirun.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.belvirix.yirun.R;
import com.belvirix.yirun.activity.CommodityDetailsActivity;
import com.belvirix.yirun.activity.LoginActivity;
import com.belvirix.yirun.activity.RegistrationActivity;
import com.belvirix.yirun.adapter.OrderListAdapter;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.bean.Order;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;

/**
 * 订单 Fragment
 */
public class OrderFragment extends ZDevFragment{
	
	// 订单列表
	@BindID(id=R.id.order_list)
	private ZDevListView order_list;
	// 订单对象
	private Order order;
	
	// 综合
	@BindID(id=R.id.radioB_zh)
	private RadioButton radioB_zh;
	@BindID(id=R.id.radioB_jg)
	private RadioButton radioB_jg;
	// 销量
	@BindID(id=R.id.radioB_xl)
	private RadioButton radioB_xl;
	
	/**
	 * Created in initData; getData calls show on it, so getData must not run before initData.
	 */
	private Dialog loadingDialog;
	
	/**
	 * Stays null until the first successful response; after that the same adapter is reused and
	 * only its list is replaced.
	 */
	private OrderListAdapter adapter=null;
	
	/**
	 * Sent as the request's typeName. The default "1" is the same value the radioB_zh handler
	 * sets.
	 */
	private String typeName="1";
	@Override
	public int initLayoutView() {
		
		return R.layout.activity_order;
	}

	@Override
	public void initData() {

		// The dialog has to exist before getData runs, because getData shows it.
		loadingDialog=	DialogBuildUtils.with().createProgressDialog(getActivity()).setMessage("正在加载...").create();
		getData();
	}
	
	public void getData(){
		AppContext appContext = (AppContext) AppContext.getInstance();
		if (appContext.user==null) {
			PopupWindows pop = new PopupWindows(getActivity());
			// order_list only supplies the window token for the bottom-anchored login popup.
			pop.showAtLocation(order_list, Gravity.BOTTOM, 0, 0);
		}else {
			loadingDialog.show();
			ZHttpGetRequest getRequest=ZRequestCreator.creatorGet(getActivity(), "http://203.0.113.10/apiOrder/findOrderByPage.htm");
			// One request fetches at most 250 orders from page 1 only, and the footer then reports
			// that everything is shown.
			getRequest.setValue("countPerPages", "250");
			getRequest.setValue("pageNumbers", "1");
			getRequest.setValue("typeName", typeName);
			getRequest.setValue("regUserId", appContext.user.regUserId);
			getRequest.setSign("YOUR_SIGN_KEY");
			getRequest.doRequest(new ResponseListener() {
				
				@Override
				public void onSuccess(String response) {
					Log.i("TAG", response);
					// Dismissed before parsing, so the dialog closes whatever the response body
					// contains.
					loadingDialog.dismiss();
					order = BeanUtils.json2Bean(response, Order.class);
					// If parsing yields null or the state is not "0000", the list keeps its old
					// rows and no message is shown.
					if(order!=null){
						if(order.header.state.equals("0000")){
							if(adapter==null){
								adapter=new	OrderListAdapter(OrderFragment.this,order.data.resultsList); 
								order_list.setAdapter(adapter);
								order_list.finishedLoad("已显示全部");
							}else{
								// Swapping the list and calling notifyDataSetChanged redraws the
								// rows that the existing adapter already shows.
								adapter.resultsList=order.data.resultsList;
								adapter.notifyDataSetChanged();
								order_list.finishedLoad("已显示全部");
							}
							// This runs after the earlier finishedLoad call, so an empty result
							// replaces the footer text with the no-orders message.
							if(order.data.resultsList.size()==0){
								order_list.finishedLoad("还没有您的订单");
							}
						}
					}
				}
				
				@Override
				public void onFailure() {
					loadingDialog.dismiss();
					// On failure a toast asks the user to retry, and the list keeps its previous
					// contents.
					NewDataToast.makeText(getActivity(), "加载失败，请重试...").show();
				}
			});
		}
		
	}
	
	@Override
	public void initViewListener() {
		
		radioB_xl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// Each radio button writes typeName and then reloads; this one sends "2",
				// radioB_jg sends "3" and radioB_zh sends "1".
				typeName="2";
				getData();
			}
		});
		
		radioB_jg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				typeName="3";
				getData();
			}
		});
		radioB_zh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				typeName="1";
				getData();
			}
		});
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// 点击底部加载栏时不跳转
				if (view ==order_list.footerView) {
					
				} else {
					// The click position is used directly as the index into the adapter's current
					// list.
					Order.Resultslist vo = adapter.resultsList
							.get(position);
					Intent intent = new Intent(getActivity(),
							CommodityDetailsActivity.class);
					// The details screen receives the row's ids under the extras "commodityId" and
					// "shopId".
					intent.putExtra("commodityId", vo.commodity_id);
					intent.putExtra("shopId", vo.shopId);
					startActivity(intent);
				}
			}
		});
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
			// Focusable and outside-touchable, together with the background drawable, let a tap
			// outside the popup close it.
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);

			setAnimationStyle(R.style.PopupAnimation);

			// The first button opens login, the second registration, and the third only closes the
			// popup.
			Button loginBtn = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button registerBtn = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancelBtn = (Button) view.findViewById(R.id.item_popupwindows_cancel);

			loginBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// startActivity and getActivity come from the enclosing fragment, and dismiss
					// then closes this popup.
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
