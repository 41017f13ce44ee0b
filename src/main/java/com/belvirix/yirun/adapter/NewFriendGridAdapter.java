/*
 * Shows a post's images as friend_image_item2 cells; FriendListViewAdapterTwo makes one for each
 * post that has images. Each cell loads its picture through ZImgLoaders, and cells are reused
 * through a ViewHold kept in the view's tag.
 */
package com.belvirix.yirun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.bean.BBKFriends;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

public class NewFriendGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;// 视图容器
	/**
	 * The caller's list is used as it is; an empty list gives a grid with no cells.
	 */
	public List<BBKFriends.ImgList> resultsList;

	public NewFriendGridAdapter(Context context, List<BBKFriends.ImgList> resultsList) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.resultsList = resultsList;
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
		ViewHold viewHold = null;
		if (view == null) {
			view = listContainer.inflate(R.layout.friend_image_item2,
					null);
			viewHold = new ViewHold();
			InjectUtils.injectView(viewHold, view);
			view.setTag(viewHold);
		} else {
			viewHold = (ViewHold) view.getTag();
		}
		// The image must be non-null; the URL loaded is imgUrlFull with "_200" appended.
		BBKFriends.ImgList image = (BBKFriends.ImgList) getItem(position);
		// An empty URL shows the placeholder, so a recycled cell does not keep its old picture.
		if (!StringUtils.isEmpty(image.imgUrlFull)) {
			ZImgLoaders.with(context).prepare()
					.load(image.imgUrlFull + "_200").into(viewHold.img_view)
					.start();
		} else {
			viewHold.img_view.setImageResource(R.drawable.loadingpic);
		}
		return view;
	}

	/**
	 * Holds the single image view bound from flow_item_Img.
	 */
	private class ViewHold {
		@BindID(id = R.id.flow_item_Img)
		ImageView img_view;
	}
}
