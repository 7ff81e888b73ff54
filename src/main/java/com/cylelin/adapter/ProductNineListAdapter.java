/*
 * Binds products into GridView cells using the productninelistitem layout: a marker icon picked
 * from the product's sign, the image loaded through the shared yLogicProcess instance, the name,
 * and a yuan-prefixed price. getView parses the sign string and passes the int to showIcon, which
 * chooses the drawable. A cell is inflated anew on each call. The product and view fields are
 * overwritten every time, so they describe only the latest cell.
 */
package com.cylelin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylelin.BaseActivity;
import com.cylelin.R;
import com.cylelin.bean.Product;
import com.cylelin.others.yLogicProcess;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class ProductNineListAdapter extends ArrayAdapter<Product> {

	Activity context;
	Product product;
	List<Product> productList;
	TextView priceView;
	TextView nameView;
	GridView gridview;
	public int count = 12; 
    TextView saleshow;
	String productName;
	File fileDir;
	File picPath;
	HashMap<String,SoftReference<Bitmap>> imageCache;
	 ImageView showView;
	 int sign;
	
	private yLogicProcess logicProcess;
	
	public ProductNineListAdapter(Context context,List<Product> productList,GridView gridview) {
		super(context, R.layout.productninelistitem, productList);
		this.context = (Activity)context;
		this.productList = productList;
		this.gridview = gridview;
		// One logic-helper instance, from its static getter, serves image loading for every cell.
		logicProcess = yLogicProcess.getInstanceofLogic();
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = context.getLayoutInflater().inflate(R.layout.productninelistitem, parent,false);
		product = productList.get(position);
		
		showView = (ImageView) rowView.findViewById(R.id.showView); 
		// A null or non-numeric sign makes Integer.parseInt throw NumberFormatException, so each
		// product must carry a whole-number sign string.
		sign = Integer.parseInt(product.getSign());
		showIcon(showView,sign);
		
		
		
		ImageView picView = (ImageView) rowView.findViewById(R.id.clothesIcon);
        logicProcess.setImageView((BaseActivity) context,picView,product.getImageUrl(),R.drawable.pic100);
		
		
		
		nameView = (TextView) rowView.findViewById(R.id.productName);
		productName = product.getName();
		nameView.setText(productName);
		
		priceView = (TextView) rowView.findViewById(R.id.price);
		// The price is shown with the yuan sign in front, so 30 reads ￥30.
		priceView.setText("￥"+product.getPrice());
		
		return rowView;
	} 
	
	
	/**
	 * Sign 0 removes the background. Signs 1 through 9 map to drawables out of numeric order, for
	 * example 5 gives product2 and 6 gives product6. Values outside 0 to 9 leave the cell's
	 * background as inflated.
	 */
	private void showIcon(ImageView showView,int sign) {
		switch (sign) {
		case 0:
			showView.setBackgroundResource(0);
			break;
		case 1:
			showView.setBackgroundResource(R.drawable.product3);
			break;
		case 2:
			showView.setBackgroundResource(R.drawable.product1);
			break;
		case 3:
			showView.setBackgroundResource(R.drawable.product4);
			break;
		case 4:
			showView.setBackgroundResource(R.drawable.product5);
			break;
		case 5:
			showView.setBackgroundResource(R.drawable.product2);
			break;
		case 6:
			showView.setBackgroundResource(R.drawable.product6);
			break;
		case 7:
			showView.setBackgroundResource(R.drawable.product7);
			break;
		case 8:
			showView.setBackgroundResource(R.drawable.product8);
			break;
		case 9:
			showView.setBackgroundResource(R.drawable.product9);
			break;

		default:
			break;
		}
	}
	
	
}
