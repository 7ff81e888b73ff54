/*
 * Reads the response envelope (isSuccessful, statusCode, description, userId). When statusCode is
 * 200 and a data object exists, it copies six profile strings into a new mSingleInfoBean.
 */
package com.cylelin.json;

import com.cylelin.bean.SingleInfoBean;
import com.cylelin.tools.CXJsonNode;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleInfoParse extends BaseParse {

	public SingleInfoBean mSingleInfoBean;
	@Override
	public void parseJson(String json) throws JSONException {
	 CXJsonNode mCxJsonNode = new CXJsonNode(new JSONObject(json));
	 isSuccessful = mCxJsonNode.GetBool("isSuccessful");
	 statusCode = mCxJsonNode.GetNumber("statusCode");
	 description = mCxJsonNode.GetValue("description");
	 userId = mCxJsonNode.GetValue("userId");
	 // On any other status, or when data is missing, mSingleInfoBean keeps whatever value it had
	 // before this call.
	 if(statusCode == 200){
	 mCxJsonNode = mCxJsonNode.GetSubNode("data");
			if (mCxJsonNode != null) {
			 String name = mCxJsonNode.GetValue("name");
			 String nikename = mCxJsonNode.GetValue("nikename");
			 String sex = mCxJsonNode.GetValue("sex");
			 String birthday = mCxJsonNode.GetValue("birthday");
			 String mobile = mCxJsonNode.GetValue("mobile");
			 String phone = mCxJsonNode.GetValue("phone");
			 
			 mSingleInfoBean = new SingleInfoBean();
			 mSingleInfoBean.name = name;
			 mSingleInfoBean.nikename = nikename;
			 mSingleInfoBean.sex = sex;
			 mSingleInfoBean.birthday = birthday;
			 mSingleInfoBean.mobile = mobile;
			 mSingleInfoBean.phone = phone;
		}
	}
   }
}
