/*
 * Reads a check-code response: the common status fields come from the top level, and on status 200
 * the code string is taken from the data object into code.
 */
package com.cylelin.json;

import com.cylelin.tools.CXJsonNode;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckcodeParse extends BaseParse {
	public String code;

	@Override
	public void parseJson(String json) throws JSONException {
		System.out.println(json);
		CXJsonNode mCxJsonNode=new CXJsonNode(new JSONObject(json));
		isSuccessful=mCxJsonNode.GetBool("isSuccessful");
		statusCode=mCxJsonNode.GetNumber("statusCode");
		description=mCxJsonNode.GetValue("description");
		if (statusCode==200) {
			mCxJsonNode=mCxJsonNode.GetSubNode("data");
			this.code=mCxJsonNode.GetValue("checkcode ");
		}
	}

}
