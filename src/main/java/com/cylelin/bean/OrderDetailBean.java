/*
 * Public-field holder for one order's details: amounts, status, payment and shipping style as
 * strings, plus nested recipient info, invoice info, product lines, a remark and tracking groups.
 * Each tracking group carries its own list of steps, so tracking is a list of lists.
 */
package com.cylelin.bean;

import java.util.ArrayList;

public class OrderDetailBean {
	

	public String orderid;
	
	public String preamout;
	
	public String amount;
	
	public String freight;
	
	public String status;
	
	public String paytime;
	
	public String sendstyle;
	
	public String paystyle;
	
	public String discount;
	
	public Userinfo userinfo;
	
	public OrderInvoices orderInvoices;
	
	public ArrayList<Showproduct> showproducts;
	
	public Remarks remarks;
	
	public ArrayList<Sotracking> sotrackings;
	
	public static class Userinfo{
		public String UserName;
		public String Mobile;
		public String Address;
		public String AddressDetail;
		public String Post;
		public String Email;
	}
	
	public static class OrderInvoices{
		public String InvoiceTypeId;
		public String InvoiceHead;
		public String InvoiceHeadTypeId;
		public String InvoiceConentId;
	}
	
	public static class Showproduct{
		public String count;
		
		public String backmoney;
		
		public String Price;
		
		public String sumprice;
		
		public String name;
		
		public String img;
		
		public String Mobile;
	}
	
	public static class Remarks{
		
		public String remark;
	}
	public static class Sotracking{
		public String categories;
		
		public String Products;
		
		public ArrayList<Step> steps;
		
		/**
		 * One tracking event. Both the date and the content stay raw strings, and nothing here
		 * converts the date to a date type.
		 */
		public static class Step{
			public String  createDate;
			public String   content;
		}
	}

}
