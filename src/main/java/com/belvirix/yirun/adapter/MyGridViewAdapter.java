/*
 * Shows one page of commodity classes, at most PAGE_SIZE of them, as gridview_item cells that
 * display the class name. The constructor copies that page out of the full list, and getView
 * reuses cells through a ViewHold kept in the view's tag.
 */
package com.belvirix.yirun.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.bean.CommodityClassEO;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.InjectUtils;

import java.util.ArrayList;
import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
	public static final int PAGE_SIZE = 8;
    /**
     * Holds only this page's slice, so later changes to the source list do not appear here.
     */
    private List<CommodityClassEO> mLists = new ArrayList<CommodityClassEO>();  
    private Activity mContext;

    /**
	 * 只保留第 page 页的分类项
	 */
	public MyGridViewAdapter(Activity pContext, List<CommodityClassEO> mList, int page) {
		this.mContext = pContext;
		// Page 2 of a 20-item list gives start 16 and end 24, so items 16 to 19 are kept. A page
		// past the end gives an empty grid, and page must not be negative or get receives a
		// negative index.
		int start = page*PAGE_SIZE;
		int end = start + PAGE_SIZE;
		for (int i = start; i < mList.size() && i < end; i++) {
			mLists.add(mList.get(i));
		}
	}

    public int getCount() {  
        return mLists.size();
    }  
  
    public Object getItem(int position) {  
        return mLists.get(position);  
    }  
  
    public long getItemId(int position) {  
        return position;  
    }  

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null; 
        if (convertView == null) {  
            // Inflated from the activity given to the constructor.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null);
            viewHold = new ViewHold();	//初始化
            InjectUtils.injectView(viewHold, convertView);	//自动注入
            convertView.setTag(viewHold);
        } else {  
            viewHold = (ViewHold) convertView.getTag();  
        }   
  
        //获取商品信息项
        CommodityClassEO category = (CommodityClassEO) getItem(position);
        viewHold.name.setText(category.className);
        return convertView;  
    }  
  
	/**
	 * 优化UI控件。
	 */
	private class ViewHold {
		@BindID(id = R.id.name)
		TextView name;
	}
}
