package com.cylelin.bean;

/**
 * Account summary values, all kept as strings.
 */
public class RegisterBean {
	
	/**姓名*/
	public String name;
	
	/**等级*/
	public String Class;
	
	/**积分*/
	public String point;
	
	/**订单总数*/
	public String ordercount;
	
	/**总价*/
	public String total;

}
