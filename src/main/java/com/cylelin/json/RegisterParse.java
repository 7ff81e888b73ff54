/*
 * Extracts the user summary under "data.user" into a new RegisterBean when the status is 200,
 * after reading the shared status fields.
 */
package com.cylelin.json;

import com.cylelin.bean.RegisterBean;
import com.cylelin.tools.CXJsonNode;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterParse extends BaseParse {
	public RegisterBean mRegisterBean;
	private DecimalFormat format;

	@Override
	public void parseJson(String json) throws JSONException {
		System.out.println("json  ==  " + json);
		// The formatter is created once per instance and reused on later calls.
		if (format == null) 
			format = new DecimalFormat("#0.00");
		CXJsonNode mCxJsonNode = new CXJsonNode(new JSONObject(json));
		isSuccessful = mCxJsonNode.GetBool("isSuccessful");
		statusCode = mCxJsonNode.GetNumber("statusCode");
		description = mCxJsonNode.GetValue("description");
		userId = mCxJsonNode.GetValue("userId");
		if (statusCode == 200) {
			mCxJsonNode = mCxJsonNode.GetSubNode("data").GetSubNode("user");
			String Class = mCxJsonNode.GetValue("class");
			String name = mCxJsonNode.GetValue("name");
			String point = mCxJsonNode.GetValue("point");
			String ordercount = mCxJsonNode.GetValue("ordercount");
			// total becomes a two-decimal string prefixed with the ￥ sign and has no thousands
			// separator, so 1234.5 becomes "￥1234.50".
			String total = "￥"+format.format(mCxJsonNode.GetDouble("total"));
			// The bean is replaced only on status 200; otherwise mRegisterBean keeps the previous
			// result, which is null on a fresh instance.
			mRegisterBean = new RegisterBean();
			mRegisterBean.Class = Class;
			mRegisterBean.name = name;
			mRegisterBean.point = point;
			mRegisterBean.ordercount = ordercount;
			mRegisterBean.total = total;
		}
	}

}
