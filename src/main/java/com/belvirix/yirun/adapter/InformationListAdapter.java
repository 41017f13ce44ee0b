/*
 * Shows news items as inforlist_item rows, each with a formatted time and a title; getView reuses
 * rows through a ViewHold kept in the view's tag.
 */
package com.belvirix.yirun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.bean.Information;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

/**
 * 资讯List
 */
public class InformationListAdapter extends BaseAdapter {
	public Context context;
	/**
	 * This is the caller's own list, so changes to it appear only after notifyDataSetChanged.
	 */
	public List<Information.Results> resultsList;
	private LayoutInflater listContainer;// 视图容器

	public InformationListAdapter(Context context, List<Information.Results> results) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.resultsList = results;
	}

	@Override
	public int getCount() {
		return resultsList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The holder comes from InjectUtils for a new row and from the tag for a recycled one;
		// both fields are set on every bind, so no old text remains.
		ViewHold viewHold = null;
		if (view == null) {
			view = listContainer.inflate(R.layout.inforlist_item, null);
			viewHold = new ViewHold();
			InjectUtils.injectView(viewHold, view);
			view.setTag(viewHold);
		} else {
			viewHold = (ViewHold) view.getTag();
		}
		Information.Results news = (Information.Results) getItem(position);
		// The time is formatted with StringUtils.getStrTime, while the friend list uses
		// getStandardDate.
		viewHold.infor_time.setText(StringUtils
				.getStrTime(news.starttimeStamp));
		viewHold.infor_title.setText(news.newsTitle);
		return view;
	}

	class ViewHold {
		@BindID(id = R.id.infor_time)
		TextView infor_time;
		@BindID(id = R.id.infor_title)
		TextView infor_title;
	}
}
