/*
 * Shows a commodity's server-rendered detail page in a WebView and turns actions on that page into
 * native flows: favoriting, phone calls, and ordering followed by payment. The page calls into
 * OrderInterface, registered as "orderInterface". An order request builds an OrderSubmitVO, posts
 * it as JSON, asks the server for payment parameters, and hands them to AlipayUtils.doPay, whose
 * outcome arrives in mHandler. The header's favorite button first asks whether the item is already
 * collected, then adds it or, after confirmation, removes it. Both favoriting and ordering need a
 * logged-in user; without one, a bottom popup offers login or registration.
 */
package com.belvirix.yirun.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.android.msp.AlipayUtils;
import com.alipay.android.msp.Result;
import com.belvirix.yirun.R;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.bean.Header;
import com.belvirix.yirun.bean.OrderCommoditySubmit;
import com.belvirix.yirun.bean.OrderSubmitVO;
import com.belvirix.yirun.bean.Success;
import com.belvirix.yirun.net.service.BLConstant;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ProgressWebView;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.MD5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommodityDetailsActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_service)
	private TextView head_service;
	@BindID(id = R.id.webView)
	private ProgressWebView webView;

	/**
	 * Filled from the launching intent and used in the page URL, in the collection requests
	 * (commodityId) and in each submitted order (shopId).
	 */
	private String commodityId;
	private String shopId;
	/**
	 * progressDialog is recreated by doOrder and again by doCreateOrder, and mHandler and the
	 * callbacks dismiss whichever instance was created last. collectDialog is built once and stays
	 * up across the chained collection requests.
	 */
	private Dialog progressDialog;
	private Dialog collectDialog;

	/**
	 * Handles messages from the handler passed to AlipayUtils.doPay; msg.obj must be the raw
	 * result String. It closes the progress dialog left open by doCreateOrder, then checks the
	 * signature before the status. A bad signature always reports failure; otherwise "9000" shows
	 * the success toast, "6002" the network-error toast and any other status a generic payment
	 * error.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			Result result = new Result((String) msg.obj);
			result.parseResult();
			if (!result.isSignOk) {
				NewDataToast
						.makeText(CommodityDetailsActivity.this, "支付失败")
						.show();
			} else {
				if ("9000".equals(result.resultStatus)) {
					NewDataToast.makeText(CommodityDetailsActivity.this,
							"支付成功").show();
				} else if ("6002".equals(result.resultStatus)) {
					NewDataToast.makeText(CommodityDetailsActivity.this,
							"网络连接出错,请重试.").show();
				} else {
					NewDataToast.makeText(CommodityDetailsActivity.this,
							"支付出错,请重试.").show();
				}
			}
		}
	};

	@Override
	public int initLayoutView() {
		return R.layout.activity_commoditydetail;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	public void initData() {
		head_title.setText("详情");
		head_service.setText("收藏");
		collectDialog = DialogBuildUtils.with()
				.createProgressDialog(this).setMessage("请稍后...").create();
		// Assumes the activity was started with an extras bundle, because getExtras() is
		// dereferenced directly.
		commodityId = this.getIntent().getExtras().getString("commodityId");
		shopId = this.getIntent().getExtras().getString("shopId");
		webView.getSettings().setJavaScriptEnabled(true);// 设置WebView属性，能够执行Javascript脚本
		webView.getSettings().setDomStorageEnabled(true);// 设置可以使用localStorage
		webView.getSettings().setAllowFileAccess(true);// 允许访问文件
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// The signature is computed by MD5Utils over the same three key-value pairs that appear in
		// the query string, so the URL and the sign map must change together when a parameter is
		// added or renamed.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("accessId", "YOUR_ACCESS_ID");
		parameterMap.put("commodityId", commodityId);
		parameterMap.put("shop_id", shopId);
		String sign = MD5Utils
				.getMd5("YOUR_ACCESS_ID", parameterMap);
		String url = "http://203.0.113.10/apiCommodity/findCommodityDetails.htm?accessId=YOUR_ACCESS_ID"
				+ "&commodityId=" + commodityId + "&shop_id=" + shopId + "&sign=" + sign;
		// The bridge is registered before loadUrl so the page's scripts can reach orderInterface
		// from the first load.
		webView.addJavascriptInterface(new OrderInterface(),
				"orderInterface");
		webView.loadUrl(url);
	}

	/**
	 * Back first walks the WebView history and closes the activity only when there is nothing left
	 * to go back to.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void initViewListener() {
		head_service
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppContext appContext = (AppContext) AppContext.getInstance();
						if (appContext.user == null) {
							PopupWindows popWindows = new PopupWindows(
									CommodityDetailsActivity.this);
							popWindows.showAtLocation(webView, Gravity.BOTTOM,
									0, 0);
						} else {
							collectDialog.show();
							// First step of the favorite toggle: isCollection reports the current
							// state, and the dialog stays visible into whichever follow-up request
							// is made.
							ZHttpGetRequest getRequest =	ZRequestCreator.creatorGet(CommodityDetailsActivity.this, "http://203.0.113.10/apiCommodity/isCollection.htm");
							getRequest.setValue("commodityId", commodityId);
							getRequest.setValue("regUserId", appContext.user.regUserId);
							getRequest.setSign("YOUR_ACCESS_ID");
							getRequest.doRequest(new ResponseListener() {
								
								@Override
								public void onSuccess(String response) {
									
									Log.i("TAG", "sc"+response);
									Success success =	BeanUtils.json2Bean(response, Success.class);
									// State "0002" leads straight to addCollection without asking.
									// The dialog is dismissed only in that second request's
									// callbacks, so it covers both round trips.
									if (success.header.state.equals("0002")) {
											ZHttpPostRequest httpPostRequest = ZRequestCreator.creatorPost(CommodityDetailsActivity.this, "http://203.0.113.10/apiCommodity/addCollection.htm");
											httpPostRequest.setPostValue("commodityId", commodityId);
											httpPostRequest.setPostValue("regUserId", appContext.user.regUserId);
											httpPostRequest.setSign("YOUR_ACCESS_ID");
											httpPostRequest.doRequest(new ResponseListener() {
												
												@Override
												public void onSuccess(String response) {
													collectDialog.dismiss();
													Success success =	BeanUtils.json2Bean(response, Success.class);
													if (success.header.state.equals("0000")) {
														 NewDataToast.makeSuccessText(CommodityDetailsActivity.this, "收藏成功").show();
													}else {
														NewDataToast.makeText(CommodityDetailsActivity.this, success.header.msg).show();
													}
												}
												
												@Override
												public void onFailure() {
													collectDialog.dismiss();
												}
											});
									}else if (success.header.state.equals("0001")) {
										// State "0001" dismisses the dialog and asks for
										// confirmation. Choosing 是 reopens it for the
										// delCollection request, while 否 only closes the prompt.
										collectDialog.dismiss(); 
										DialogBuildUtils.with().createHintDialog(CommodityDetailsActivity.this).setTitle("提示").setMessage("你已经收藏该商品，是否取消该收藏？")
										.setLeftButton("是", new OnClickListener() {
											
											@Override
											public void onClick(View v) {
											collectDialog.show();
											ZHttpPostRequest httpPostRequest = ZRequestCreator.creatorPost(CommodityDetailsActivity.this, "http://203.0.113.10/apiCommodity/delCollection.htm");
											httpPostRequest.setPostValue("commodityId", commodityId);
											httpPostRequest.setPostValue("regUserId", appContext.user.regUserId);
											httpPostRequest.setSign("YOUR_ACCESS_ID");
											httpPostRequest.doRequest(new ResponseListener() {
												
												@Override
												public void onSuccess(String response) {
													collectDialog.dismiss();
													Success success =	BeanUtils.json2Bean(response, Success.class);
													if (success.header.state.equals("0000")) {
														NewDataToast.makeSuccessText(CommodityDetailsActivity.this, "已取消收藏").show();
													}else {
														NewDataToast.makeText(CommodityDetailsActivity.this, success.header.msg).show();
													}
												}
												
												@Override
												public void onFailure() {
													collectDialog.dismiss();
												
												}
											});
											}
										}).setRigthButton("否", null).create().show();
									}else {
										// Any other state ends the flow and shows the server's msg
										// text.
										collectDialog.dismiss();
										NewDataToast.makeText(CommodityDetailsActivity.this, success.header.msg).show();
									}
								}
								
								@Override
								public void onFailure() {
									collectDialog.dismiss();
									   NewDataToast.makeText(CommodityDetailsActivity.this, "网络连接失败，请检查网络连接...").show();
								}
							});
							
							
						}
					}
				});
		// Links tapped in the page fall into three cases. The orderSubmit URL returns false, so
		// the WebView loads it itself. Other http or https links to the detail server's host are
		// reloaded in this WebView. Everything else, such as another host or a non-web scheme,
		// goes to openExternally.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = false;
				if (url.equals("http://203.0.113.10/apiOrder/orderSubmit.htm")) {
					flag = false;
				} else if (isServerUrl(url)) {
					flag = true;
					view.loadUrl(url);
				} else {
					flag = true;
					openExternally(url);
				}
				return flag;
			}
		});

		// Mirrors the hardware back key: go back in page history first, close only when there is
		// none.
		head_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
	}

	private boolean isServerUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (scheme == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		String serverHost = Uri.parse("http://203.0.113.10/apiCommodity/findCommodityDetails.htm").getHost();
		return serverHost != null && serverHost.equalsIgnoreCase(uri.getHost());
	}

	/**
	 * When no installed app can view the URL, the exception is logged and the tap is otherwise
	 * ignored.
	 */
	private void openExternally(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public class OrderInterface {

		// 网页在JavaBridge线程调用，界面操作交给主线程
		@JavascriptInterface
		public void order(final String commodityId, final String ordertime,
				final String serviceAddress) {
			// The three-argument order builds a single-item order with quantity 1 for the given
			// commodity. It takes phone, name and user id from the current user, uses the page's
			// service address and time, sets pay type "0", an empty remark and this activity's
			// shopId, then serialises the order to JSON for doOrder. Without a logged-in user it
			// shows the login popup instead.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppContext appContext = (AppContext) AppContext.getInstance();
					if (appContext.user == null) {
						PopupWindows popWindows = new PopupWindows(
								CommodityDetailsActivity.this);
						popWindows.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
					} else {
						List<OrderCommoditySubmit> commodityList = new ArrayList<OrderCommoditySubmit>();
						OrderCommoditySubmit commodity = new OrderCommoditySubmit();
						commodity.setCommodityId(commodityId);
						commodity.setNum(1);
						commodityList.add(commodity);
						OrderSubmitVO submitVO = new OrderSubmitVO();
						submitVO.setPhone(appContext.user.mobileNo);
						submitVO.setPayTypeId("0");
						submitVO.setReceivingUserName(appContext.user.regUserName);
						submitVO.setReceivingAddress(serviceAddress);
						submitVO.setSendTime(ordertime);
						submitVO.setRegUserId(appContext.user.regUserId);
						submitVO.setRemark("");
						submitVO.setShopId(shopId);
						submitVO.setCommodityList(commodityList);

						// 转成json
						String orderJson = BeanUtils.bean2Json(submitVO);
						doOrder(orderJson);
					}
				}
			});
		}

		/**
		 * Same method name as the order call above, but this overload only offers to call the
		 * given number.
		 */
		@JavascriptInterface
		public void order(final String phoneNumber) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showPhoneDialog(phoneNumber);
				}
			});
		}

		public void showPhoneDialog(final String phoneNumber) {
			DialogBuildUtils
					.with()
					.createHintDialog(CommodityDetailsActivity.this)
					.setTitle("提示:")
					.setMessage("是否拨打: " + phoneNumber)
					.setLeftButton("拨打", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_CALL with a tel: URI places the call directly instead of
							// opening the dialer; the dialog is the only confirmation step.
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:" + phoneNumber));
							startActivity(intent);
						}
					}).setRigthButton("取消", null).create().show();
		}

		private void doOrder(String orderJson) {
			// Stores a fresh dialog in progressDialog and dismisses it in both callbacks, before
			// doCreateOrder replaces it.
			progressDialog = DialogBuildUtils
					.with()
					.createProgressDialog(CommodityDetailsActivity.this)
					.setMessage("请稍后").create();
			progressDialog.show();
			ZHttpPostRequest postRequest = ZRequestCreator
					.creatorPost(CommodityDetailsActivity.this,
							"http://203.0.113.10/apiOrder/orderSubmit.htm");
			postRequest.setPostValue("orderJson", orderJson);
			postRequest.setSign("YOUR_ACCESS_ID");
			postRequest.doRequest(new ResponseListener() {

				@Override
				public void onSuccess(String response) {
					progressDialog.dismiss();
					// 解析服务器返回的数据
					System.out.println("the reponse:" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						JSONObject jsonObjectHeader = jsonObject.getJSONObject("header");
						// msg is read before state. On "0000" it is the order number passed to
						// doCreateOrder; otherwise it is shown as the error text. A response
						// missing header, msg or state lands in the JSONException branch and shows
						// the generic order-failed toast.
						String order_no = jsonObjectHeader.getString("msg");
						if ("0000".equals(jsonObjectHeader.getString("state"))) {
							doCreateOrder(order_no);
						} else {
							NewDataToast.makeErrorText(
									CommodityDetailsActivity.this, order_no)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						NewDataToast.makeErrorText(
								CommodityDetailsActivity.this, "下单失败")
								.show();
					}
				}

				@Override
				public void onFailure() {
					progressDialog.dismiss();
					NewDataToast.makeErrorText(CommodityDetailsActivity.this,
							"下单失败").show();
				}
			});
		}
	}

	/**
	 * 获取支付宝参数
	 * 
	 * @param orderId
	 */
	private void doCreateOrder(String orderId) {
		// On state "0000", header.msg is the payment parameter string given to doPay, and the
		// dialog stays open until mHandler dismisses it. A doPay exception or any other state
		// dismisses it here and shows an error toast.
		progressDialog = DialogBuildUtils
				.with()
				.createProgressDialog(CommodityDetailsActivity.this)
				.setMessage("请稍后").create();
		progressDialog.show();
		ZHttpGetRequest getRequest = ZRequestCreator.creatorGet(
				CommodityDetailsActivity.this,
				BLConstant.createAlipayParams);
		getRequest.setValue("orderId", orderId);
		getRequest.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				Header header = BeanUtils.json2Bean(response, Header.class);
				if ("0000".equals(header.state)) {
					try {
						AlipayUtils.doPay(header.msg,
								CommodityDetailsActivity.this, mHandler);
					} catch (Exception e) {
						// 释放支付的加载框
						e.printStackTrace();
						progressDialog.dismiss();
						NewDataToast.makeText(CommodityDetailsActivity.this,
								"支付出错,请重试...").show();
					}
				} else {
					progressDialog.dismiss();
					NewDataToast.makeText(CommodityDetailsActivity.this,
							"获取订单失败,请重试...").show();
				}
				System.out.println("the ss: " + response);
			}

			@Override
			public void onFailure() {
				// A network failure here only closes the dialog; no toast is shown.
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Bottom popup shown when an action needs a logged-in user. The first button opens
	 * LoginActivity, the second RegistrationActivity and the third only closes the popup; each
	 * button also dismisses it.
	 */
	public class PopupWindows extends PopupWindow {

		private Context mContext;

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext) {
			this.mContext = mContext;
			View view = View.inflate(mContext,
					R.layout.infor_choice_type_pop, null);
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// A background drawable together with the focusable and outside-touchable settings
			// lets a touch outside the popup dismiss it.
			this.setBackgroundDrawable(new BitmapDrawable(mContext
					.getResources()));
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			// 设置动画
			this.setAnimationStyle(R.style.PopupAnimation);
			Button loginBtn = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button registerBtn = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancelBtn = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			loginBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(CommodityDetailsActivity.this,
							LoginActivity.class));
					dismiss();
				}
			});
			registerBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(CommodityDetailsActivity.this,
							RegistrationActivity.class));
					dismiss();
				}
			});
			cancelBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
