/*
 * Reads the envelope fields and then the data.instock string into instock, whatever the status
 * code. Unlike the other parsers, it reads data without first checking statusCode.
 */
package com.cylelin.json;

import com.cylelin.tools.CXJsonNode;

import org.json.JSONException;
import org.json.JSONObject;

public class StockParse extends BaseParse {

	private CXJsonNode json;

	private CXJsonNode subNode;

	public String instock;

	@Override
	public void parseJson(String data) throws JSONException {

		json = new CXJsonNode(new JSONObject(data));
		isSuccessful = json.GetBool("isSuccessful");
		statusCode = json.GetNumber("statusCode");
		description = json.GetValue("description");
		userId = json.GetValue("userId");
		subNode = json.GetSubNode("data");
		instock = subNode.GetValue("instock");

	}

}
