/*
 * Shows a fragment's orders as list rows and runs the row actions of paying, closing and rating an
 * order. getView binds each row and shows or hides its three action controls by the order's
 * stateId. Each control's tag holds the row position, which its click handler reads back. Closing
 * posts to the server and removes the row on success. Paying fetches parameters, hands them to
 * AlipayUtils, and mHandler reacts to the result by reloading the fragment's data. One progress
 * dialog is shared by the network calls and is dismissed on every reply path.
 */
package com.belvirix.yirun.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.android.msp.AlipayUtils;
import com.alipay.android.msp.Result;
import com.belvirix.yirun.R;
import com.belvirix.yirun.activity.CommentActivity;
import com.belvirix.yirun.bean.Header;
import com.belvirix.yirun.bean.Order;
import com.belvirix.yirun.bean.Success;
import com.belvirix.yirun.fragment.OrderFragment;
import com.belvirix.yirun.net.service.BLConstant;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

/**
 * Backed directly by the list passed in, so rows removed here also vanish from the caller's list.
 */
public class OrderListAdapter extends BaseAdapter {

	public Context context;
	private LayoutInflater listContainer;
	public List<Order.Resultslist> resultsList;
	private OrderFragment fragment;
	/**
	 * One dialog is shared by the close and pay flows; each request shows it and every success,
	 * failure or error path dismisses it.
	 */
	private Dialog progressDialog;

	public OrderListAdapter(OrderFragment fragment, List<Order.Resultslist> resultsList) {
		this.fragment = fragment;
		this.context = fragment.getActivity();
		this.listContainer = LayoutInflater.from(context);
		this.resultsList = resultsList;
		// The activity is taken from the fragment, so the fragment must already be attached when
		// the adapter is built.
		progressDialog = DialogBuildUtils.with().createProgressDialog(context).setMessage("请稍后").create();
	}

	public int getCount() {
		return resultsList.size();
	}

	public Object getItem(int position) {
		return resultsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		// Rows are recycled: a new view is inflated and its holder bound only once, and later
		// calls reuse the holder stored in the tag.
		if (null == convertView) {
			convertView = listContainer.inflate(R.layout.orderlist_item, null);
			viewHold = new ViewHold();
			InjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// The row position is stored on each control so its click handler reads the row it was
		// last bound to.
		viewHold.delete_order.setTag(position);
		viewHold.id_pj.setTag(position);
		Order.Resultslist order = (Order.Resultslist) getItem(position);
		viewHold.payment_btn.setTag(position);
		// The image comes from the first commodity, with "_200" appended to its URL; commodityList
		// is expected to hold at least one entry.
		if (!StringUtils.isEmpty(order.commodityList.get(0).imgUrlFull)) {
			ZImgLoaders.with(context).prepare()
					.load(order.commodityList.get(0).imgUrlFull + "_200")
					.into(viewHold.order_logo).start();
		}
		// "0" shows pay and close, "2" shows only rate, and "1" and "3" hide all three; any other
		// value leaves the visibility from the recycled row as it was.
		if (order.stateId.equals("0")) {
			viewHold.payment_btn.setVisibility(View.VISIBLE);
			viewHold.delete_order.setVisibility(View.VISIBLE);
			viewHold.id_pj.setVisibility(View.GONE);

		} else if (order.stateId.equals("1")) {
			viewHold.payment_btn.setVisibility(View.GONE);
			viewHold.delete_order.setVisibility(View.GONE);
			viewHold.id_pj.setVisibility(View.GONE);
		} else if (order.stateId.equals("3")) {
			viewHold.payment_btn.setVisibility(View.GONE);
			viewHold.delete_order.setVisibility(View.GONE);
			viewHold.id_pj.setVisibility(View.GONE);
		} else if (order.stateId.equals("2")) {
			viewHold.payment_btn.setVisibility(View.GONE);
			viewHold.delete_order.setVisibility(View.GONE);
			viewHold.id_pj.setVisibility(View.VISIBLE);
		}
		// The handler reads the position from the tag at click time and stores it in buyPosition
		// before requesting pay parameters for that order.
		viewHold.payment_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyPosition = (int) v.getTag();
				doCreateOrder(resultsList.get(buyPosition).orderId);
			}
		});
		viewHold.commodity_name.setText(order.commodity_name);
		viewHold.shop_name.setText(order.shopName);
		viewHold.stateName.setText(order.stateName);
		viewHold.order_time.setText("预约时间：" + StringUtils.getStrTime(order.sendTimeStamp));
		viewHold.order_title.setText("服务地址：" + order.receivingAddress);
		viewHold.order_morny.setText("价格：￥" + order.totalPrice);
		viewHold.delete_order.setOnClickListener(new View.OnClickListener() {

			// Set on each click, so the confirm callback and the server reply use the position
			// tapped most recently on this row.
			private int deletePosition;

			@Override
			public void onClick(View v) {
				deletePosition = (int) v.getTag();
				// The left button confirms the close; the right button has no listener, so it only
				// closes the hint dialog.
				DialogBuildUtils.with().createHintDialog(context).setTitle("提示").setMessage("是否删除？")
						.setLeftButton("确认", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								progressDialog.show();
								// The order id is taken at confirm time, from the list as it
								// stands then.
								final ZHttpPostRequest request = ZRequestCreator.creatorPost(context, "http://203.0.113.10/apiOrder/updateOrderClose.htm");
								request.setPostValue("orderId", resultsList.get(deletePosition).orderId);
								request.setSign("YOUR_SIGN_KEY");
								request.doRequest(new ResponseListener() {

									@Override
									public void onSuccess(String response) {
										progressDialog.dismiss();
										Log.i("TAG", response);
										Success success = BeanUtils.json2Bean(response, Success.class);
										// Only state "0000" removes the row and redraws the list;
										// any other state shows the server's msg and keeps the
										// row.
										if (success.header.state.equals("0000")) {
											resultsList.remove(deletePosition);
											notifyDataSetChanged();
										} else {
											NewDataToast.makeText(context, success.header.msg).show();
										}

									}

									@Override
									public void onFailure() {
										progressDialog.dismiss();
										NewDataToast.makeText(context, "网络请求失败，请检查网络连接...").show();
									}
								});
							}
						}).setRigthButton("取消", null).create().show();
			}
		});

		// Copies the order's image, name, price, ids and shop into the intent; request code 3
		// routes the result to the fragment's onActivityResult.
		viewHold.id_pj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (int) v.getTag();
				Intent intent = new Intent(context, CommentActivity.class);
				intent.putExtra("imgUrlFull", resultsList.get(position).commodityList.get(0).imgUrlFull);
				intent.putExtra("commodity_name", resultsList.get(position).commodity_name);
				intent.putExtra("totalPrice", resultsList.get(position).totalPrice);
				intent.putExtra("commodityId", resultsList.get(position).commodity_id);
				intent.putExtra("shop_id", resultsList.get(position).shopId);
				intent.putExtra("orderId", resultsList.get(position).orderId);
				fragment.startActivityForResult(intent, 3);
			}
		});

		return convertView;
	}

	/**
	 * Each field is filled by InjectUtils from the view id in its BindID annotation.
	 */
	class ViewHold {
		@BindID(id = R.id.order_logo)
		ImageView order_logo;
		@BindID(id = R.id.commodity_name)
		TextView commodity_name;
		@BindID(id = R.id.shop_name)
		TextView shop_name;
		@BindID(id = R.id.order_time)
		TextView order_time;
		@BindID(id = R.id.order_title)
		TextView order_title;
		@BindID(id = R.id.order_morny)
		TextView order_morny;
		@BindID(id = R.id.payment_btn)
		Button payment_btn;
		@BindID(id = R.id.stateName)
		TextView stateName;
		@BindID(id = R.id.delete_order)
		Button delete_order;
		@BindID(id = R.id.id_pj)
		TextView id_pj;

	}

	private int buyPosition;

	/**
	 * Handles the pay result string in msg.obj: a failed signature check stops with a failure
	 * toast before the status is read, "9000" reloads the fragment's orders, "6002" gets its own
	 * message, and any other status a general error.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			Result result = new Result((String) msg.obj);
			result.parseResult();
			if (!result.isSignOk) {
				NewDataToast.makeText(context, "支付失败").show();
				return;
			}
			if ("9000".equals(result.resultStatus)) {
				NewDataToast.makeText(context, "支付成功").show();
				fragment.getData();
			} else if ("6002".equals(result.resultStatus)) {
				NewDataToast.makeText(context, "网络连接出错,请重试.").show();
			} else {
				NewDataToast.makeText(context, "支付出错,请重试.").show();
			}
		}
	};

	/**
	 * 获取订单的支付宝支付参数并发起支付
	 */
	private void doCreateOrder(String orderId) {
		// The dialog shown here stays up while payment runs; mHandler dismisses it when the result
		// arrives.
		progressDialog.show();
		ZHttpGetRequest get = ZRequestCreator.creatorGet(context, BLConstant.createAlipayParams);
		get.setValue("orderId", orderId);
		get.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				Header header = BeanUtils.json2Bean(response, Header.class);
				// On "0000" the header's msg carries the pay parameters, and mHandler is passed so
				// the result comes back to this adapter.
				if ("0000".equals(header.state)) {
					try {
						AlipayUtils.doPay(header.msg, fragment.getActivity(), mHandler);
					} catch (Exception e) {
						e.printStackTrace();
						// If doPay throws, no result reaches mHandler, so the dialog must be
						// dismissed here.
						progressDialog.dismiss();
						NewDataToast.makeText(context, "支付出错,请重试...").show();
					}
				} else {
					progressDialog.dismiss();
					NewDataToast.makeText(context, "获取订单失败,请重试...").show();
				}
				System.out.println("the ss: " + response);
			}

			// A failed request only hides the dialog and shows no message.
			@Override
			public void onFailure() {
				progressDialog.dismiss();
			}
		});
	}
}
