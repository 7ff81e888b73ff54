/*
 * Binds AddressBean records to rows showing name, joined address, postcode and mobile, reusing any
 * recycled row passed in. When the constructor flag is true, a marker view appears only on the row
 * whose position was last given to setSelected, and only while the isShow passed with it is true.
 * setSelected stores both values and asks the list to redraw. The view and address fields are
 * reassigned on each getView call, so they hold only the row bound last.
 */
package com.cylelin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylelin.R;
import com.cylelin.bean.AddressBean;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {

	Activity context;
	List<AddressBean> addressList;
	TextView nameView;
	TextView addressView;
	TextView postView;
	TextView mobileView;
	ImageView picView;
	ImageView nike;
	AddressBean address;
	boolean flag = false;
	boolean isShow = false;
	HashMap<String,SoftReference<Bitmap>> imageCache;
	
	private int   selected;//当前被选的ITEM 
	public int getSelected() {
		return selected;
	}

	/**
	 * The redraw is requested here, so callers need not call notifyDataSetChanged. With isShow
	 * false, no row shows the marker whatever the position.
	 */
	public void setSelected(int selected, boolean isShow) {
		this.selected = selected;
		this.isShow = isShow;
		this.notifyDataSetChanged();
	}

	public AddressListAdapter(Context context,List<AddressBean> addressList,boolean flag) {
		// A non-Activity context makes this cast throw ClassCastException. The Activity is needed
		// for its layout inflater in getView.
		this.context = (Activity)context;
		this.addressList = addressList;
		Log.i("adapter", addressList.toString());
		this.flag = flag;
	}

	public int getCount() {
		return addressList.size();
	}

	public Object getItem(int position) {
		return addressList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.addresslistitem, parent,false);
		}
		address = addressList.get(position);
		nameView = (TextView) convertView.findViewById(R.id.name);
		nameView.setText(address.getFullname());
		addressView = (TextView) convertView.findViewById(R.id.address);
		// The four parts are concatenated with no separator between them.
		addressView.setText(address.getProvince()+address.getCity()+address.getArea()+address.getLocal());
		postView = (TextView) convertView.findViewById(R.id.post);
		postView.setText(address.getPost());
		mobileView = (TextView) convertView.findViewById(R.id.mobile);
		mobileView.setText(address.getMobile());
		// Without the flag the marker's visibility is never touched, so it stays as the layout
		// defines it.
		if (flag) {
			nike = (ImageView) convertView.findViewById(R.id.nike);
			if (selected == position && isShow) {
				nike.setVisibility(View.VISIBLE);
			} else {
				nike.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
