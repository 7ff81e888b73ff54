/*
 * Public-field holder for an update check reply: a string result, the update URL and a message.
 */
package com.cylelin.bean;

public class UpDataBean{

	/**
	 * 结果
	 */
	public String result;
	/**
	 * 更新路径
	 */
	public String  updateUrl;
	/**
	 * 提示信息
	 */
	public String message;
}
