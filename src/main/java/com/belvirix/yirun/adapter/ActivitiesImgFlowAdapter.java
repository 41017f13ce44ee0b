/*
 * Feeds ad cards into a looping flow view. getCount reports Integer.MAX_VALUE and getItem wraps
 * the position around the list, so scrolling seems endless. Each card shows the ad's name and
 * image, and a tap opens the ad's detail page in OnlineBuyActivity using its adId. Rows are
 * recycled, with their child views cached in a ViewHold stored as the row's tag.
 */
package com.belvirix.yirun.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.activity.OnlineBuyActivity;
import com.belvirix.yirun.bean.Advertisement;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.StringUtils;

import java.util.List;

public class ActivitiesImgFlowAdapter extends BaseAdapter {
	private List<Advertisement.Data> advertisementList;
	private Context context;
	public ActivitiesImgFlowAdapter(Context context,List<Advertisement.Data> advertisementList) {
		this.context=context;
		this.advertisementList=advertisementList;
	}
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Wraps the position around the list: with 3 ads, position 7 gives 7 % 3 = 1, the second
		// ad.
		return advertisementList.get(position%advertisementList.size());
	}

	@Override
	public long getItemId(int position) {
		// This is the raw position, not the ad id, so one ad shown at positions 1 and 4 gets two
		// ids.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.flow_image_item, null);
			viewHold = new ViewHold();
			viewHold.flowImg=(ImageView)convertView.findViewById(R.id.flow_item_Img);
			viewHold.title=(TextView)convertView.findViewById(R.id.title);
			viewHold.synopsis=(TextView)convertView.findViewById(R.id.synopsis);
			convertView.setTag(viewHold);
		} else 
			viewHold = (ViewHold) convertView.getTag();
		
		// Final so the listener captures the ad bound in this call. The listener is replaced on
		// every bind, so a recycled row never opens its previous ad.
		final Advertisement.Data ad = (Advertisement.Data) getItem(position);
		viewHold.title.setText(ad.adName);
		// An empty URL shows the placeholder, so a recycled view does not keep the previous ad's image.
		if(!StringUtils.isEmpty(ad.imgUrlFull))
			ZImgLoaders.with(context).prepare().load( ad.imgUrlFull).into(viewHold.flowImg).start();
		else
			viewHold.flowImg.setImageResource(R.drawable.loadingpic);
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, OnlineBuyActivity.class);
	    		intent.putExtra("head_name", "详情");
	    		intent.putExtra("url", "http://203.0.113.10/app/adDetail.htm?adId="+ad.adId);
	            context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Cached child views, found with findViewById only when a row is first inflated.
	 */
	private final class ViewHold{
		public ImageView flowImg;
		public TextView title,synopsis;
	}
}
