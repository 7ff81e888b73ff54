/*
 * Parses the reply to deleting an address. The flow matches adding: status, success flag and
 * description are read for every reply, while userId and the ID under data are read only for
 * status 200. The ID is left unchanged when data is null.
 */
package com.cylelin.json;

import com.cylelin.tools.CXJsonNode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除选中的地址解析
 * 
 *
 */
public class AddressDeleteParse extends BaseParse {
	
	private CXJsonNode jsonNode;
	private CXJsonNode dataNode;
	/**
	 * 地址ID
	 */
	public String addressid;

	@Override
	public void parseJson(String json) throws JSONException {
		jsonNode = new CXJsonNode(new JSONObject(json));
		isSuccessful = jsonNode.GetBool("isSuccessful");
		statusCode = jsonNode.GetNumber("statusCode");
		description = jsonNode.GetValue("description");
		if (statusCode != 200) {
			//返回相应的错误码及错误信息提示
			return;
		}
		
		userId = jsonNode.GetValue("userId");
		dataNode = jsonNode.GetSubNode("data"); //获取data节点
		if(dataNode!=null){
			addressid = dataNode.GetValue("ID");
		}
	}
}
