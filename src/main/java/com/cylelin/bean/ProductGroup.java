/*
 * Holds one page of a product list with its page count, current page, record count and page size.
 * The numbers are stored as given; nothing checks that curpage is within pagecount or that the
 * list length fits pagesize.
 */
package com.cylelin.bean;

import java.util.ArrayList;

/**
 * One page of a product list with its paging numbers.
 */
public class ProductGroup {
	/**总页数*/
	private int pagecount;
	/**当前页*/
	private int curpage;
	/**总记录数*/
	private int recordcount;
	/**每页记录数*/
	private int pagesize;
	/**商品列表*/
	private ArrayList<Product> productList;
	public int getPagecount() {
		return pagecount;
	}
	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}
	public int getCurpage() {
		return curpage;
	}
	public void setCurpage(int curpage) {
		this.curpage = curpage;
	}
	public int getRecordcount() {
		return recordcount;
	}
	public void setRecordcount(int recordcount) {
		this.recordcount = recordcount;
	}
	/**
	 * pagesize can be set, but this class has no getter for it.
	 */
	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}
	/**
	 * productList is null until set.
	 */
	public ArrayList<Product> getProductList() {
		return productList;
	}
	public void setProductList(ArrayList<Product> productList) {
		this.productList = productList;
	}
}
