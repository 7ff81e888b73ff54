/*
 * Update reply holder like UpDataBean but with a numeric result and a version string.
 */
package com.cylelin.bean;

public class UpDataDBBean{


	/**
	 * 结果
	 */
	public int result;
	
	/**
	 * 软件版本
	 */
	public String ver;
	/**
	 * 更新路径
	 */
	public String  updateUrl;
	/**
	 * 提示信息
	 */
	public String message;
}
