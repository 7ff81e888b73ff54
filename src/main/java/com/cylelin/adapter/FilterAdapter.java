/*
 * Shows each ItemGroup's name in a new filteritem row and highlights the one position held in
 * mSelected with a drawable background and white text. mSelected starts at 0, so the first item is
 * highlighted until setSelected chooses another.
 */
package com.cylelin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.cylelin.R;
import com.cylelin.bean.ItemGroup;

import java.util.List;

public class FilterAdapter extends ArrayAdapter<ItemGroup> {

	Activity context;
	List<ItemGroup> itemGroupList;
	ItemGroup itemGroup;
	
	Gallery gallery;
    int mSelected;
    
	public FilterAdapter(Context context, List<ItemGroup> itemGroupList,Gallery gallery) {
		super(context, R.layout.filteritem, itemGroupList);
		this.context = (Activity)context;
		this.itemGroupList = itemGroupList;
		this.gallery = gallery;
	}
	
	public int getSelected() {
		return mSelected;
	}
	
	public void setSelected(int SELECT) {

        	// Passing the index already held does nothing, so no redraw happens.
        	if(SELECT != mSelected) {
        		mSelected = SELECT;
        		notifyDataSetChanged();
        	}
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so both branches set
		// colour and background explicitly.
		View rowView = context.getLayoutInflater().inflate(R.layout.filteritem, parent,false);
		itemGroup = itemGroupList.get(position);
		
		TextView filterView = (TextView) rowView.findViewById(R.id.filterText);
		filterView.setText(itemGroup.getName());
		if(position == mSelected){
			filterView.setBackgroundResource(R.drawable.filteritembg);
			filterView.setTextColor(Color.WHITE);
		}else{
			// Unselected rows get an opaque dark text colour and a fully transparent background,
			// so no highlight shows.
			filterView.setTextColor(0xff231f20);
			filterView.setBackgroundColor(0x00000000);
		}
		
		return rowView;
	}
	
	
}
