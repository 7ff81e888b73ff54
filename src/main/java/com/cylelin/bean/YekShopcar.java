/*
 * Serializable cart line: price and name as strings, sku, quantity and an int fromid.
 */
package com.cylelin.bean;

import java.io.Serializable;

public class YekShopcar implements Serializable{
	
	
	public String price;
	
	public String productName;
	
	public String sku;
	
	public int num;
	
	public int fromid;
}
