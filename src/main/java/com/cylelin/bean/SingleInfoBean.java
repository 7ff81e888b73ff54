package com.cylelin.bean;

/**
 * Profile fields start as empty strings rather than null, so they can be shown directly.
 */
public class SingleInfoBean {

	/**
	 * 姓名
	 */
	public String name = "";
	/**
	 * 昵称
	 */
	public String nikename = "";
	
	/**
	 * 性别
	 */
	public String sex = "";
	
	/**
	 * 生日
	 */
	public String birthday = "";
	/**
	 * 手机
	 */
	public String mobile = "";
	/**
	 * 座机
	 */
	public String phone = "";

}
