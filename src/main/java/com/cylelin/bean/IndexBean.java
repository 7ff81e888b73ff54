/*
 * Public-field holder for home page content: product, special and brand lists, with each entry
 * keeping its ids, names, prices and image URLs as strings.
 */
package com.cylelin.bean;

import java.util.ArrayList;

public class IndexBean {
	

	public ArrayList<IndexProduct> indexProducts;
	
	public ArrayList<IndexSpecial> indexSpecials;
	
	public ArrayList<IndexBland> indexBlands;
	
	public static class IndexProduct {
		public String pid;
		public String name;
		public String price;
		public String image_url;
	}
	public static class IndexSpecial {
		public String specialid;
		public String name;
		public String image_url;
		public String type;
	}
	public static class IndexBland {
		public String blandid;
		public String BrandName;
		public String image_url;
	}

}
