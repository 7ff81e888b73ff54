/*
 * Parses the reply to activating a discount code into one PromotionDealCentre. Every reply sets
 * the common status fields and the top-level isuseful flag. The coupon's five strings are copied
 * from data into a new PromotionDealCentre only when statusCode is 200.
 */
package com.cylelin.json;

import com.cylelin.bean.PromotionDealCentre;
import com.cylelin.tools.CXJsonNode;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateDiscountParse extends BaseParse {

	/**
	 * Assigned only inside the status 200 branch, so it keeps its earlier value when a later reply
	 * fails.
	 */
	public PromotionDealCentre mPromotionDealCentre;

	public boolean isuseful = false;

	@Override
	public void parseJson(String json) throws JSONException {
		System.out.println("ActivateDiscountParse json  ==  " + json);
		CXJsonNode mCxJsonNode = new CXJsonNode(new JSONObject(json));
		isSuccessful = mCxJsonNode.GetBool("isSuccessful");

		statusCode = mCxJsonNode.GetNumber("statusCode");
		description = mCxJsonNode.GetValue("description");
		userId = mCxJsonNode.GetValue("userId");
		
		isuseful = false;
		// Read from the top level, not from data, and read whatever the status is.
		isuseful = mCxJsonNode.GetBool("isuseful");

		if (statusCode == 200) {

			mCxJsonNode = mCxJsonNode.GetSubNode("data");

			String activetime = mCxJsonNode.GetValue("activetime");
			String code = mCxJsonNode.GetValue("code");
			String name = mCxJsonNode.GetValue("name");
			String status = mCxJsonNode.GetValue("status");
			String validtime = mCxJsonNode.GetValue("validtime");

			// A new object on each successful parse, so a reference held from an earlier call is
			// not modified.
			mPromotionDealCentre = new PromotionDealCentre();
			mPromotionDealCentre.setActivetime(activetime);
			mPromotionDealCentre.setCode(code);
			mPromotionDealCentre.setName(name);
			mPromotionDealCentre.setStatus(status);
			mPromotionDealCentre.setValidtime(validtime);

		}

	}

}
