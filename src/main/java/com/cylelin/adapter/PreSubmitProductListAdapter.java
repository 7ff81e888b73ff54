/*
 * Builds one row per ProductDealCentre line: image, name, count, unit price, line total, stock and
 * any gifts. The image is loaded through the shared yLogicProcess instance. Every getView call
 * inflates a new row, so gift entries are added to a gift container that holds only what the
 * layout defines, and they do not pile up across redraws. The context must be a BaseActivity,
 * since it is cast to Activity here and to BaseActivity for image loading. The product, gift list
 * and view fields are overwritten per call and reflect only the latest row.
 */
package com.cylelin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelin.BaseActivity;
import com.cylelin.R;
import com.cylelin.bean.ProductDealCentre;
import com.cylelin.others.yLogicProcess;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreSubmitProductListAdapter extends ArrayAdapter<ProductDealCentre> {

	Activity context;
	ProductDealCentre product;
	List<ProductDealCentre> productList;
	ArrayList<ProductDealCentre> giftList;
	TextView priceView;
	TextView nameView;
	TextView countView;
	TextView instockView;
	ListView listview;
    TextView saleshow;
	String productName;
	File fileDir;
	File picPath;
	HashMap<String,SoftReference<Bitmap>> imageCache;
	ViewGroup giftView;
    RelativeLayout layout;
    TextView totalpriceView;
	
	private yLogicProcess logicProcess;
	
	public PreSubmitProductListAdapter(Context context,List<ProductDealCentre> productList,ListView listview) {
		super(context, R.layout.presubmitproductlistitem, productList);
		this.context = (Activity)context;
		this.productList = productList;
		this.listview = listview;
		// The logic helper is fetched once through its static getter and reused for every row's
		// image.
		logicProcess = yLogicProcess.getInstanceofLogic();
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = context.getLayoutInflater().inflate(R.layout.presubmitproductlistitem, parent,false);
		product = productList.get(position);
		giftList = product.getGiftList();
		
		ImageView picView = (ImageView) rowView.findViewById(R.id.clothesIcon);
        logicProcess.setImageView((BaseActivity) context,picView,product.getImageUrl(),R.drawable.pic100);
		
		nameView = (TextView) rowView.findViewById(R.id.productName);
		productName = product.getName();
		nameView.setText(productName);
		
//		总数量
		countView = (TextView) rowView.findViewById(R.id.count);
		countView.setText(product.getCount());
		
//		单价
		priceView = (TextView) rowView.findViewById(R.id.price);
		// The yuan sign is prefixed to the price's string form, so a price of 12.5 reads ￥12.5.
		// The line total below is shown the same way.
		priceView.setText("￥"+product.getPrice());
		
//		总价
		totalpriceView = (TextView) rowView.findViewById(R.id.totalprice);
		totalpriceView.setText("￥"+product.getTotalprice());
		
//		库存
		instockView = (TextView) rowView.findViewById(R.id.instock);
		instockView.setText(product.getInstock());
		
//		赠品情况	
		if (giftList != null && giftList.size()>0) {
			giftView = (ViewGroup) rowView.findViewById(R.id.gift_layout);
	        for (int i = 0; i< giftList.size(); i++) {
	            // Each gift gets its own dealgiftitem view, inflated against parent without
	            // attaching, then appended to gift_layout. A gift named X with count 2 reads X×2.
	            layout = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.dealgiftitem, parent,false);
	            TextView giftName = (TextView) layout.findViewById(R.id.gift_value);
	            giftName.setText(giftList.get(i).getName()+"×"+giftList.get(i).getCount());
	            giftView.addView(layout);
	        }
		} 
		
		return rowView;
	} 
	
	
	
	
}
