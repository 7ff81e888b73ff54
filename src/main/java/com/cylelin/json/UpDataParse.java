/*
 * Parses an update response into a new mUpDataBean holding message, result and updateUrl from
 * data, read regardless of statusCode; result is kept as a string.
 */
package com.cylelin.json;

import com.cylelin.bean.UpDataBean;
import com.cylelin.tools.CXJsonNode;

import org.json.JSONException;
import org.json.JSONObject;

public class UpDataParse extends BaseParse {

	public UpDataBean mUpDataBean;

	@Override
	public void parseJson(String json) throws JSONException {
			System.out.println("json == "+json);
		 CXJsonNode mCxJsonNode = new CXJsonNode(new JSONObject(json));
		 isSuccessful = mCxJsonNode.GetBool("isSuccessful");
		 statusCode = mCxJsonNode.GetNumber("statusCode");
		 description = mCxJsonNode.GetValue("description");
		 userId = mCxJsonNode.GetValue("userId");
		 
		 // The outer node is replaced by its data child, so the envelope fields have to be read
		 // before this line.
		 mCxJsonNode = mCxJsonNode.GetSubNode("data");							
		 String message = mCxJsonNode.GetValue("message");
		 String result = mCxJsonNode.GetValue("result");
		 String updateUrl = mCxJsonNode.GetValue("updateUrl");
		 
		 mUpDataBean = new UpDataBean();
		 mUpDataBean.message = message;
		 mUpDataBean.result = result;
		 mUpDataBean.updateUrl = updateUrl;
	}
}
