/*
 * Fills each product row with a marker icon chosen from the product's sign, the product image
 * loaded through the shared yLogicProcess instance, the name, and a yuan-prefixed price. getView
 * parses the sign string to an int and hands it to showIcon, which maps it to a drawable. Rows are
 * inflated fresh on each call. The product, sign and view fields are overwritten every time and
 * hold only the row bound last.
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
import android.widget.TextView;

import com.cylelin.BaseActivity;
import com.cylelin.R;
import com.cylelin.bean.Product;
import com.cylelin.others.yLogicProcess;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class ProductListAdapter extends ArrayAdapter<Product> {

	Activity context;
	Product product;
	List<Product> productList;
	TextView priceView;
	TextView nameView;
	ListView listview;
    TextView saleshow;
	String productName;
	File fileDir;
	File picPath;
	HashMap<String,SoftReference<Bitmap>> imageCache;
	 ImageView showView;
	 int sign;
	
	private yLogicProcess logicProcess;
	
	public ProductListAdapter(Context context,List<Product> productList,ListView listview) {
		super(context, R.layout.productlistitem, productList);
		this.context = (Activity)context;
		this.productList = productList;
		this.listview = listview;
		logicProcess = yLogicProcess.getInstanceofLogic();
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = context.getLayoutInflater().inflate(R.layout.productlistitem, parent,false);
		product = productList.get(position);
		
		showView = (ImageView) rowView.findViewById(R.id.showView); 
		// Integer.parseInt throws NumberFormatException for a null or non-numeric sign, so every
		// product needs a whole-number sign string.
		sign = Integer.parseInt(product.getSign());
		showIcon(showView,sign);
		
		
		
		ImageView picView = (ImageView) rowView.findViewById(R.id.clothesIcon);
        // The context is cast to BaseActivity here, so the adapter works only inside such an
        // activity.
        logicProcess.setImageView((BaseActivity) context,picView,product.getImageUrl(),R.drawable.pic100);
		
		
		
		nameView = (TextView) rowView.findViewById(R.id.productName);
		productName = product.getName();
		nameView.setText(productName);
		
		priceView = (TextView) rowView.findViewById(R.id.price);
		priceView.setText("￥"+product.getPrice());
		
		return rowView;
	} 
	
	
	/**
	 * Sign 0 clears the background with resource id 0. Signs 1 to 9 each pick a drawable in
	 * non-sequential order: 1 gives product3, 2 gives product1, 3 gives product4. Any other value
	 * leaves the freshly inflated view's background as the layout set it.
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
