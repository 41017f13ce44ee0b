/*
 * Supplies the three intro images for the first-launch BeginActivity pager. Tapping the last image
 * writes isfirst = 0 into the "first" preferences, starts WelcomeActivity and finishes
 * BeginActivity. Each image's tag points to its holder, which stores the current position, so the
 * shared click logic reads the position at tap time.
 */
package com.belvirix.yirun.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.activity.BeginActivity;
import com.belvirix.yirun.activity.WelcomeActivity;

public class BeginImgFlowAdapter extends BaseAdapter {
	/**
	 * Three drawables, so index 2 is the last one, which onClick checks for.
	 */
	private int[] advertisementList={R.drawable.begin1,R.drawable.begin2,R.drawable.begin4};
	private BeginActivity context;
	
	public BeginImgFlowAdapter(BeginActivity context) {
		this.context=context;
	}
	@Override
	public int getCount() {
		return advertisementList.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns null because getView indexes the array directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.begin_image_item, null);
			viewHold = new ViewHold();
			viewHold.flowImg=(ImageView)convertView.findViewById(R.id.flow_item_Img);
			convertView.setTag(viewHold);
		} else 
			viewHold = (ViewHold) convertView.getTag();
		// Rewritten on every bind, so a recycled view carries its new position rather than its old
		// one.
		viewHold.position=position;
		viewHold.flowImg.setImageResource(advertisementList[position]);
		viewHold.flowImg.setTag(viewHold);
		viewHold.flowImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewHold viewHold=(ViewHold) v.getTag();
				// Only the last image reacts. Adding or removing an image means this index must
				// change too.
				if(viewHold.position==2){
					SharedPreferences preferences = context.getSharedPreferences("first", Context.MODE_PRIVATE);
					// commit writes the flag before the next screen starts.
					preferences.edit().putInt("isfirst", 0).commit();
					context.startActivity(new Intent(context, WelcomeActivity.class));
					// Finishing removes the intro from the back stack, so going back from the
					// welcome screen does not return here.
					context.finish();
				}
			}
		});
		return convertView;
	}
	
	private final class ViewHold{
		public ImageView flowImg;
		public int position;
	}
}
