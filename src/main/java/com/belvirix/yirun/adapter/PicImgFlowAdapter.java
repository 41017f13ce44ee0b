/*
 * Supplies one page per picture address. getView reuses a recycled view and its cached ImageView
 * holder, then starts an image load into it through ZImgLoaders when the address is non-empty. The
 * position doubles as the item id.
 */
package com.belvirix.yirun.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.yirun.R;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.StringUtils;

import java.util.List;

/**
 * 图片浏览：每个地址一页
 */
public class PicImgFlowAdapter extends BaseAdapter {
	private List<String> picList;
	private Activity context;

	public PicImgFlowAdapter(Activity context, List<String> picList) {
		this.context = context;
		this.picList = picList;
	}

	@Override
	public int getCount() {
		return picList.size();
	}

	@Override
	public Object getItem(int position) {
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		// A recycled view carries its holder in its tag, set when it was first inflated, so
		// findViewById runs only once per view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.flow_image_item_two, null);
			viewHold = new ViewHold();
			viewHold.flowImg = (ImageView) convertView.findViewById(R.id.flow_item_Img);
			convertView.setTag(viewHold);
		} else
			viewHold = (ViewHold) convertView.getTag();

		String url = picList.get(position);
		// An empty address starts no load, so a recycled view keeps whatever picture it showed
		// before.
		if (!StringUtils.isEmpty(url))
			ZImgLoaders.with(context).prepare().load(url).into(viewHold.flowImg).start();
		return convertView;
	}

	private final class ViewHold {
		public ImageView flowImg;
	}
}
