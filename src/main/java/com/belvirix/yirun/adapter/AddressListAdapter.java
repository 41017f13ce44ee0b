/*
 * Lists saved shipping addresses, each row showing the address, phone and recipient name after
 * Chinese labels. The constructor keeps the caller's list itself rather than a copy, so rows
 * reflect that list's contents whenever the list view asks again. Rows are recycled, and a
 * holder's fields are filled from the row once, by their BindID ids.
 */
package com.belvirix.yirun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.bean.Address;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.InjectUtils;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {
	public List<Address.Data> resultsList;
	private LayoutInflater listContainer;
	public Context context;
	public AddressListAdapter(Context context, List<Address.Data> data) {
		this.context=context;
		this.listContainer=LayoutInflater.from(context);
		this.resultsList = data;
	}
	@Override
	public int getCount() {
		// Counts straight from the list, so the list must not be null.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold=null;		
		if(convertView==null){
			convertView = listContainer.inflate(R.layout.addresslist_item, null);
			viewHold= new ViewHold();	
			// Fills the holder's BindID fields from this row, once per inflated row.
			InjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		}else{
			viewHold= (ViewHold) convertView.getTag();
		}
		Address.Data data=(Address.Data) getItem(position);
		// Each value is joined to its label by string concatenation, so a null field shows as the
		// text "null".
		viewHold.address_tv.setText("地址："+data.receivingAddress);
		viewHold.adderss_phone.setText("电话："+data.phone);
		viewHold.address_name.setText("姓名："+data.receivingUserName);
		return convertView;
	}
	
	class ViewHold{
		@BindID(id=R.id.address_tv)
		TextView address_tv;
		@BindID(id=R.id.adderss_phone)
		TextView adderss_phone;
		@BindID(id=R.id.address_name)
		TextView address_name;
	}
}
