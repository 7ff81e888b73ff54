/*
 * Parses an update-check response. When statusCode is 200, the message, numeric result, version
 * string and updateUrl from data are copied into a new mUpDataDBBean.
 */
package com.cylelin.json;

import com.cylelin.bean.UpDataDBBean;
import com.cylelin.tools.CXJsonNode;

import org.json.JSONException;
import org.json.JSONObject;

public class UpDataDBParse extends BaseParse {

	public UpDataDBBean mUpDataDBBean;
	@Override
	public void parseJson(String json) throws JSONException {
	 CXJsonNode mCxJsonNode = new CXJsonNode(new JSONObject(json));
	 isSuccessful = mCxJsonNode.GetBool("isSuccessful");
	 statusCode = mCxJsonNode.GetNumber("statusCode");
	 description = mCxJsonNode.GetValue("description");
	 userId = mCxJsonNode.GetValue("userId");
	 if(statusCode == 200){
	 mCxJsonNode = mCxJsonNode.GetSubNode("data");
			 String message = mCxJsonNode.GetValue("message");
			 // result is read as a number here, while the version and URL stay strings; on other
			 // statuses mUpDataDBBean is left unchanged.
			 int result = mCxJsonNode.GetNumber("result");
			 String ver = mCxJsonNode.GetValue("ver");
			 String updateUrl = mCxJsonNode.GetValue("updateUrl");
			 
			 mUpDataDBBean = new UpDataDBBean();
			 mUpDataDBBean.message = message;
			 mUpDataDBBean.result = result;
			 mUpDataDBBean.ver = ver;
			 mUpDataDBBean.updateUrl = updateUrl;
		}
	}
}
