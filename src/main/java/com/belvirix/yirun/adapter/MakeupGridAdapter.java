package com.belvirix.yirun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.bean.CommodityInfoVO;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

/**
 * 商品网格
 */
public class MakeupGridAdapter extends BaseAdapter {
	/**
	 * Public list used without a copy; changes need notifyDataSetChanged.
	 */
	public List<CommodityInfoVO> resultsList;
	private Context context;
	private LayoutInflater listContainer;// 视图容器

	public MakeupGridAdapter(Context context, List<CommodityInfoVO> resultsList) {
		this.resultsList = resultsList;
		this.context = context;
		listContainer = LayoutInflater.from(context);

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
			view = listContainer.inflate(R.layout.grid_makeup, null);
			viewHold = new ViewHold();
			InjectUtils.injectView(viewHold, view);
			view.setTag(viewHold);
		} else {
			viewHold = (ViewHold) view.getTag();
		}
		CommodityInfoVO commodity = resultsList.get(position);
		// Only the first image is shown, with "_200" added to its URL. An item with none shows the
		// placeholder, so a recycled view does not keep its old image.
		if (commodity != null && commodity.imgList != null
				&& commodity.imgList.size() > 0
				&& !StringUtils.isEmpty(commodity.imgList.get(0).imgUrlFull)) {
			ZImgLoaders.with(context)
					.prepare()
					.load(commodity.imgList.get(0).imgUrlFull + "_200")
					.into(viewHold.shop_imag).start();
		} else {
			viewHold.shop_imag.setImageResource(R.drawable.loadingpic);
		}


		// Runs even when commodity is null, so a null element in the list throws here despite the
		// check above.
		viewHold.shop_pic.setText(commodity.commodityName);
		viewHold.shop_detail.setText("￥"+commodity.price);
		// For example, saleCount 37 shows as "37人做过".
		viewHold.shop_lr.setText(commodity.saleCount+"人做过");
		return view;
	}

	private class ViewHold {
		@BindID(id = R.id.commodity_imag)
		ImageView shop_imag;
		@BindID(id = R.id.commodity_detail)
		TextView shop_detail;
		@BindID(id = R.id.commodity_pric)
		TextView shop_pic;
		@BindID(id = R.id.shop_lr)
		TextView shop_lr;
	}
}
