/*
 * Handles a password-change response, which carries only the common fields: the success flag,
 * status code, description and user ID are read and nothing else.
 */
package com.cylelin.json;

import com.cylelin.tools.CXJsonNode;

import org.json.JSONException;
import org.json.JSONObject;

public class PassWordEditParse extends BaseParse {
	
	@Override
	public void parseJson(String json) throws JSONException {
		System.out.println(json);
		CXJsonNode mCxJsonNode=new CXJsonNode(new JSONObject(json));
		isSuccessful=mCxJsonNode.GetBool("isSuccessful");
		statusCode=mCxJsonNode.GetNumber("statusCode");
		description=mCxJsonNode.GetValue("description");
		userId=mCxJsonNode.GetValue("userId");
	}

}
