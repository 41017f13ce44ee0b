/*
 * Shows the logged-in user's collected commodities in a grid, loaded from the server when the
 * screen is created, and opens the commodity detail screen for a tapped item. The adapter is
 * created on the first successful, non-empty response. A later response would replace the
 * adapter's resultsList and notify it. The item click handler reads that same adapter list by
 * position, so the grid and the click lookup stay in step.
 */
package com.belvirix.yirun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.adapter.MakeupGridAdapter;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.bean.CommodityInfoVO;
import com.belvirix.yirun.bean.Cosmetology;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ScrollGridView;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;

public class CollectionActivity extends ZDevActivity {
	
	@BindID(id=R.id.head_return)
	private TextView head_return;
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.gridView_collection)
	private ScrollGridView gridView_collection;
	
	private Dialog dialog;
	
	/**
	 * Stays null until a response with state "0000" and at least one item arrives.
	 */
	private MakeupGridAdapter gridAdapter;

	@Override
	public int initLayoutView() {
		return R.layout.activity_collection;
	}

	@Override
	public void initData() {
		head_title.setText("我的收藏");
		dialog = DialogBuildUtils.with().createProgressDialog(this).setMessage("正在加载...").create();
		getData();
	}
	
	private void getData(){
		dialog.show();
		AppContext appContext = (AppContext)AppContext.getInstance();
		
		ZHttpGetRequest getRequest = ZRequestCreator.creatorGet(this, "http://203.0.113.10/apiCommodity/findCollectionByPage.htm");
		// These fixed paging values are sent on every load; this screen never asks for another
		// page.
		getRequest.setValue("countPerPages", "1");
		getRequest.setValue("pageNumbers", "200");
		// Needs AppContext.user to be set, so the screen assumes a logged-in user.
		getRequest.setValue("regUserId", appContext.user.regUserId);
		getRequest.setSign("YOUR_SIGN_KEY");
		getRequest.doRequest(new ResponseListener() {
			
			@Override
			public void onSuccess(String info) {
				dialog.dismiss();
				Log.i("TAG", info);
				Cosmetology cosmetology = BeanUtils.json2Bean(info, Cosmetology.class);
				// An empty result leaves the grid without any adapter, so nothing is shown and no
				// message appears.
				if(cosmetology != null && cosmetology.header.state.equals("0000") && cosmetology.data.resultsList.size() > 0){
					if(gridAdapter == null){
						gridAdapter = new MakeupGridAdapter(CollectionActivity.this, cosmetology.data.resultsList);
						gridView_collection.setAdapter(gridAdapter);
					}else{
						// Reuses the existing adapter so the grid keeps its view and just redraws
						// with the new list.
						gridAdapter.resultsList = cosmetology.data.resultsList;
						gridAdapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onFailure() {
				dialog.dismiss();
				NewDataToast.makeText(CollectionActivity.this,"网络请求失败，请检查网络连接...").show();
			}
		});
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				CollectionActivity.this.finish();
			}
		});
		gridView_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position indexes the adapter's current list, the same list the grid is drawing.
				CommodityInfoVO vo = gridAdapter.resultsList.get(position);
				
				Intent intent = new Intent(CollectionActivity.this,CommodityDetailsActivity.class);
				// The detail screen receives both the commodity id and its shop id.
				intent.putExtra("commodityId", vo.commodityId);
				intent.putExtra("shopId", vo.shopId);
				startActivity(intent);
			}
		});
	}

}
