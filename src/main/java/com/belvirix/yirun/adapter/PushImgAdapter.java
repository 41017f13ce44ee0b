/*
 * Feeds a grid of images chosen for upload, each entry a file path shown as a 150×150 thumbnail.
 * The entry "0" is not a path: it draws the add-image tile, and the constructor seeds the public
 * filepaths list with one such entry. getView tells the two cases apart by comparing the entry
 * with "0".
 */
package com.belvirix.yirun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.yirun.R;
import com.lanrilor.img.ZImgLoaders;

import java.util.LinkedList;

public class PushImgAdapter extends BaseAdapter {
	public LinkedList<String> filepaths;
	public Context context;

	public PushImgAdapter(Context context) {
		this.context = context;
		filepaths = new LinkedList<String>();
		// This "0" entry is the add-image tile, so a new adapter shows exactly one cell.
		filepaths.add("0");
	}

	@Override
	public int getCount() {
		return filepaths.size();
	}

	@Override
	public Object getItem(int position) {
		return filepaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_baoxiu_img, null);
			viewHold.baoxiu_img = (ImageView) convertView
					.findViewById(R.id.baoxiu_img);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		String path = filepaths.get(position);
		// The bitmap is cleared first so a recycled cell does not show its old image while the new
		// one loads.
		viewHold.baoxiu_img.setImageBitmap(null);
		if (!path.equals("0")) {
				ZImgLoaders.with(context).prepare()
				.reSize(150, 150)
				.placeHoldImg(R.drawable.loadingpic)
				.load(path)
				.into(viewHold.baoxiu_img)
				.start();
		} else {
			viewHold.baoxiu_img.setImageBitmap(null);
			viewHold.baoxiu_img.setImageResource(R.drawable.imgs_add);
		}

		return convertView;
	}

	private final class ViewHold {
		public ImageView baoxiu_img;
	}
}
