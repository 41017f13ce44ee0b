/*
 * Collects a text review and three star ratings for one purchased commodity and posts them to the
 * server's add-comment endpoint. initData copies the shop, commodity and order ids from the
 * launching intent into fields, and fills the display views from other extras. The commit listener
 * reads those fields together with the review text and ratings. A response whose header state is
 * "0000" returns result code 111 to the caller and closes the screen.
 */
package com.belvirix.yirun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.bean.Success;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

public class CommentActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id= R.id.commit)
	private Button commit;
	@BindID(id =R.id.head_title)
	private TextView head_title;
	
	@BindID(id =R.id.imgUrlFull)
	private ImageView imgUrlFull;
	@BindID(id =R.id.commodity_name)
	private TextView commodity_name;
	@BindID(id =R.id.totalPrice)
	private TextView totalPrice;
	@BindID(id =R.id.comtext)
	private EditText comtext;
	@BindID(id =R.id.rb_service_zl)
	private RatingBar rb_service_zl;
	@BindID(id =R.id.rb_service_td)
	private RatingBar rb_service_td;
	@BindID(id =R.id.rb_service_sd)
	private RatingBar rb_service_sd;
	private String commodityId;
	
	private String shop_id;
	/**
	 * Built once in initData and reused for every submit. It is shown before each request and
	 * dismissed in both callbacks, so the screen is never left blocked after a reply.
	 */
	private Dialog loadingDialog;
	private String orderId;
	@Override
	public int initLayoutView() {
		return R.layout.activity_comment;
	}

	@Override
	public void initData() {
		shop_id =getIntent().getStringExtra("shop_id");
		commodityId = getIntent().getStringExtra("commodityId");
		orderId = getIntent().getStringExtra("orderId");
		Log.i("TAG","aaa" +commodityId);
		loadingDialog = DialogBuildUtils.with().createProgressDialog(this).setMessage("正在提交...").create();
		head_title.setText("评价");
		commodity_name.setText(getIntent().getStringExtra("commodity_name"));
		totalPrice.setText("￥"+getIntent().getStringExtra("totalPrice"));
		// The image is loaded only when the imgUrlFull extra is non-empty; otherwise the view
		// keeps whatever the layout gives it.
		if (!StringUtils.isEmpty(getIntent().getStringExtra("imgUrlFull"))) {
			ZImgLoaders.with(this).prepare()
			.load(getIntent().getStringExtra("imgUrlFull"))
			.into(imgUrlFull).start();
		}
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty review text blocks submission with a prompt toast. The ratings are not
				// checked, so an untouched bar is sent as "0".
				if (StringUtils.isEmpty(comtext.getText().toString())) {
					NewDataToast.makeText(CommentActivity.this, "说点什么吧").show();
				}else {
					loadingDialog.show();
					AppContext appcontext = (AppContext) AppContext.getInstance();
					ZHttpPostRequest postRequest =ZRequestCreator.creatorPost(CommentActivity.this, "http://203.0.113.10/apiCommodity/addCommodityComment.htm");
			    	postRequest.setPostValue("commodityId", commodityId);
			    	// Requires a logged-in user: the current user's regUserId is read without a
			    	// null check.
			    	postRequest.setPostValue("r_user_id", appcontext.user.regUserId);
			    	postRequest.setPostValue("orderId", orderId);
			    	postRequest.setPostValue("content", comtext.getText().toString());
			    	// Ratings are truncated to whole numbers before sending, so a rating of 3.5 is
			    	// sent as "3". The three bars map to pro_sorce, com_sorce and time_sorce in
			    	// that order.
			    	postRequest.setPostValue("pro_sorce", (int)rb_service_zl.getRating()+"");
			    	postRequest.setPostValue("com_sorce", (int)rb_service_td.getRating() +"");
			    	postRequest.setPostValue("time_sorce", (int)rb_service_sd.getRating() +"");
			    	postRequest.setPostValue("shop_id", shop_id);
			    	postRequest.setSign("YOUR_ACCESS_ID");
			    	postRequest.doRequest(new ResponseListener() {
						
						@Override
						public void onSuccess(String response) {
							loadingDialog.dismiss();
							Success success =BeanUtils.json2Bean(response, Success.class);
							// Only a parsed response with header state "0000" sets result 111 and
							// finishes. Any other state leaves the screen open with the dialog
							// dismissed, so the user can submit again.
							if (success != null && success.header.state.equals("0000")) {
								setResult(111, new Intent());
								finish();
							}
						}
						@Override
						public void onFailure() {
							loadingDialog.dismiss();
							NewDataToast.makeText(CommentActivity.this, "网络连接失败，请检查网络连接...").show();
						}
					});
				}
			}
		});
	}

}
