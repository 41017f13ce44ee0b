/*
 * Home screen: initData starts the advertisement request, and initViewListener wires the booking
 * button and four category buttons. Each category button opens MakeupActivity with its own classId
 * and a title for that screen, while booking opens PoptypeActivity. The ad request completes
 * through a listener, and when the server returns state "0000" with at least one ad, doSlide binds
 * the list to a ViewFlow carousel with a dot indicator.
 */
package com.belvirix.yirun.fragment;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.belvirix.yirun.R;
import com.belvirix.yirun.activity.MakeupActivity;
import com.belvirix.yirun.activity.PoptypeActivity;
import com.belvirix.yirun.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.yirun.bean.Advertisement;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;

import java.util.List;

/**
 * 
 * 项目名称：yirun
 * 类名称：MainFragment
 * 类描述：首页
 *
 */
public class MainFragment extends ZDevFragment {
	@BindID(id=R.id.yuyue_service)
	private Button yuyue_service;
	@BindID(id=R.id.makeup_btn)
	private Button makeup_btn;
	@BindID(id=R.id.main_Manicure)
	private Button main_Manicure;
	@BindID(id=R.id.main_Cosmetology)
	private Button main_Cosmetology;
	@BindID(id=R.id.main_Beauty)
	private Button main_Beauty;
	@BindID(id=R.id.main_viewflow)
	private ViewFlow main_viewflow;
	@BindID(id=R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;
	/**
	 * Created anew on each successful ad load in doSlide.
	 */
	private ActivitiesImgFlowAdapter adAdapter;
	
	@Override
	public int initLayoutView() {
		return R.layout.fragment_main_2;
	}

	@Override
	public void initData() {
		loadAds();
	}

	@Override
	public void initViewListener() {
		/**
		 * 点击预约服务，进入预约界面
		 */
		 yuyue_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),PoptypeActivity.class));
			}
		});
		 /**
		  * 化妆造型
		  */
		 makeup_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						Intent intent=new Intent(getActivity(), MakeupActivity.class);
						// MakeupActivity receives the class id and the title; the other three
						// category buttons differ only in these two values.
						intent.putExtra("classId","1143260595553400");
						intent.putExtra("title", "化妆造型");
						startActivity(intent);
				}
			});
		 /**
		  * 美甲
		  */
		 main_Manicure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), MakeupActivity.class);
					intent.putExtra("classId","1143260574016700");
					intent.putExtra("title", "美甲");
					startActivity(intent);
				}
			});
		 /**
		  * 美容
		  */
		 main_Cosmetology.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), MakeupActivity.class);
					intent.putExtra("classId","1143260584421400");
					intent.putExtra("title", "美容");
					startActivity(intent);
				}
			});
		 /**
		  * 美体
		  */
		 main_Beauty.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), MakeupActivity.class);
					intent.putExtra("classId","1143260566727500");
					intent.putExtra("title", "美体");
					startActivity(intent);
				}
			});
	}
	
	/**
	 * 加载图片广告
	 */
	private void loadAds(){
		// Query parameters and a signature are set on the request before doRequest sends it;
		// results come back through the listener.
		ZHttpGetRequest getRequest=ZRequestCreator.creatorGet(getActivity(), "http://203.0.113.10/apiAppInfo/findAdInfoList.htm");
		getRequest.setValue("typeId","1143295314314900");
		getRequest.setValue("timeCon","1");
		getRequest.setSign("YOUR_SIGN_KEY");
		getRequest.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", response);
				// 界面已关闭时不再显示
				if(getActivity()==null){
					return;
				}
				Advertisement advertisement=BeanUtils.json2Bean(response, Advertisement.class);
				// Only a parsed response with state "0000" counts as success, and an empty ad list
				// then shows nothing; a parse failure gives the generic retry message, and a
				// server error shows its msg.
				if(advertisement!=null&&advertisement.header.state.equals("0000")){
					if(advertisement.data.size()>0){
						doSlide(advertisement.data);
					}
				}else{
					NewDataToast.makeText(getActivity(), advertisement!=null?advertisement.header.msg:"加载失败，请重试...").show();
				}
				

			}

			@Override
			public void onFailure() {
				// Same guard as in onSuccess: the toast needs the Activity, which is null once the
				// fragment is detached.
				if(getActivity()==null){
					return;
				}
				NewDataToast.makeText(getActivity(), "加载失败，请重试...").show();
			}
		});
	}
	
	
	/**
	 * 轮播广告
	 */
	private void doSlide(List<Advertisement.Data> advertisementList) {
		adAdapter = new ActivitiesImgFlowAdapter(getActivity(),advertisementList);
		main_viewflow.setAdapter(adAdapter);
		// The side buffer is set to the ad count, and there is one indicator circle per ad, laid
		// out using the screen width in pixels.
		main_viewflow.setmSideBuffer(advertisementList.size());
		DisplayMetrics dm=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		main_viewflowindic.setCircleCount(dm.widthPixels, advertisementList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);

		// Auto-advance interval of 5000 ms, starting from the first ad.
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0);
		// A single ad has nothing to rotate, so the timer starts only for two or more; for
		// example, 3 ads cycle every 5 seconds.
		if(advertisementList.size()>1){
		main_viewflow.startAutoFlowTimer(); // 启动自动播放
		}
	
	}
}
