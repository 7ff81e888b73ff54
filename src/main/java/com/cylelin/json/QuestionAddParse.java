/*
 * Reads only the four common status fields (statusCode, isSuccessful, description, userId) from a
 * response and keeps no other data.
 */
package com.cylelin.json;

import com.cylelin.tools.CXJsonNode;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAddParse extends BaseParse {

	private CXJsonNode json;

	@Override
	public void parseJson(String data) throws JSONException {
		json = new CXJsonNode(new JSONObject(data));
		statusCode = json.GetNumber("statusCode");
		isSuccessful = json.GetBool("isSuccessful");
		description = json.GetValue("description");
		userId = json.GetValue("userId");
	}

}
