/*
 * Common result holder for the JSON parsers: each subclass implements parseJson to fill these
 * protected status fields plus its own payload, and callers read the outcome through the getters.
 */
package com.cylelin.json;

import org.json.JSONException;

public abstract class BaseParse {
	/**boolean型，
	 * true成功，false失败*/
	protected boolean isSuccessful;
	/**状态码  200成功*/
	protected int statusCode;
	/**描述  错误说明*/
	protected String description;
	/**当前用户ID*/
	protected String userId;
	
	public boolean isSuccessful(){
		return isSuccessful;
	}
	public int getStatusCode(){
		return statusCode;
	}
	public String getDescription(){
		return description;
	}
	public String getUserId(){
		return userId;
	}
	public abstract void parseJson(String json)throws JSONException;
}
