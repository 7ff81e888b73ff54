/*
 * Plain holder for one page of account discount coupons, filled by AccountDiscountParse from the
 * data node of a reply with status 200.
 */
package com.cylelin.bean;

import java.util.ArrayList;

public class AccountDiscountBean {
	

	public int curpage;
	
	public int pagecount;
	
	public int recordcount;
	
	public ArrayList<AccountDiscountItem> accountDiscountItems;
	
	public static class AccountDiscountItem{
		public String activetime;
		public String code;
		public String name;
		public String status;
		public String validtime;
	}
	
}
