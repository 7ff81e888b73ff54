/*
 * Public-field holder for one page of orders: paging counters plus orders, each order listing its
 * product names as plain strings.
 */
package com.cylelin.bean;

import java.util.ArrayList;

public class OrderListBean {

	public int current_page;

	public int page_count;

	public int pagesize;

	public int record_count;

	public ArrayList<Order> orderList;

	public static class Order {

		public String orderid;

		public String totalprice;

		public ArrayList<String> nameList;

		public String time;
		
		public String status;

		public String consignee;
	}
}
