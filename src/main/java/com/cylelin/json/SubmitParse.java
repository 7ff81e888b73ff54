/*
 * Parses an order-submission response into a new SubmitBean holding the amount, order number, pay
 * mode code and response code from the data object.
 */
package com.cylelin.json;

import com.cylelin.tools.CXJsonNode;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitParse extends BaseParse {
	private CXJsonNode jsonNode;
	private CXJsonNode dataNode;
	public SubmitBean submitbean;
	@Override
	public void parseJson(String json) throws JSONException {		
		System.out.println("json == "+json);
		jsonNode = new CXJsonNode(new JSONObject(json));
		// The bean is created before the envelope is read, so submitbean is a fresh object on
		// every call.
		submitbean = new SubmitBean();
		isSuccessful = jsonNode.GetBool("isSuccessful");
		statusCode = jsonNode.GetNumber("statusCode");
		description = jsonNode.GetValue("description");
		userId = jsonNode.GetValue("userId");
		
		dataNode = jsonNode.GetSubNode("data");
		submitbean.setAmount(dataNode.GetValue("amount"));
		submitbean.setOrdernumber(dataNode.GetValue("ordernumber"));
		submitbean.setPaymodecode(dataNode.GetNumber("paymodecode"));
		submitbean.setResponsecode(dataNode.GetValue("responsecode"));
		
	}

}
