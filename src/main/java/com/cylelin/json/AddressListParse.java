/*
 * Parses the reply that lists a user's saved addresses into AddressBean objects. After the status
 * check it descends into data and then into the addressList array, copying thirteen string fields
 * per element; the JSON key addressdetail goes to setLocal. The addressList field is reused across
 * calls: it is created on first use and cleared on later ones, so a caller holding the list sees
 * it refilled in place.
 */
package com.cylelin.json;

import com.cylelin.bean.AddressBean;
import com.cylelin.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取地址列表
 * 
 * 
 */
public class AddressListParse extends BaseParse {

	/**
	 * Node fields serve only as scratch space inside parseJson; nothing else reads them.
	 */
	private CXJsonNode jsonNode;
	private CXJsonNode dataNode;
	private CXJsonNode addressListNodes;
	private CXJsonNode addressListNode;

	/**
	 * 地址信息
	 */
	public ArrayList<AddressBean> addressList;

	/**
	 * On a status other than 200 only description is read besides the status, so the caller can
	 * show the server's error message.
	 */
	@Override
	public void parseJson(String json) throws JSONException {

		jsonNode = new CXJsonNode(new JSONObject(json));
		isSuccessful = jsonNode.GetBool("isSuccessful");
		statusCode = jsonNode.GetNumber("statusCode");
		if (statusCode != 200) {
			// 返回相应的错误码及错误信息提示
			description = jsonNode.GetValue("description");
			return;
		}
		
		// Read on this path as well, so description is set whatever the status.
		description = jsonNode.GetValue("description");
		userId = jsonNode.GetValue("userId");
		dataNode = jsonNode.GetSubNode("data"); // 获取data节点
		if (dataNode != null) {
			addressListNodes = dataNode.getArray("addressList"); //获取地址列表
			// When data or its addressList array is missing, addressList keeps the previous call's
			// contents, because it is cleared only inside this branch.
			if (addressListNodes != null) {
				if (addressList == null) {
					addressList = new ArrayList<AddressBean>();
				} else {
					addressList.clear();
				}
				for (int i = 0; i < addressListNodes.GetArrayLength(); i++) {
					AddressBean addressBean = new AddressBean();
					// One shared field holds the current element and still points at the last
					// element after the loop.
					addressListNode = addressListNodes.GetSubNode(i);
					addressBean.setAddressid(addressListNode.GetValue("addressid"));
					addressBean.setFullname(addressListNode.GetValue("fullname"));
					addressBean.setProvinceid(addressListNode.GetValue("provinceid"));
					addressBean.setCityid(addressListNode.GetValue("cityid"));
					addressBean.setAreaid(addressListNode.GetValue("areaid"));
					addressBean.setProvince(addressListNode.GetValue("province"));
					addressBean.setCity(addressListNode.GetValue("city"));
					addressBean.setArea(addressListNode.GetValue("area"));
					addressBean.setLocal(addressListNode.GetValue("addressdetail"));
					addressBean.setPost(addressListNode.GetValue("post"));
					addressBean.setMobile(addressListNode.GetValue("mobile"));
					addressBean.setEmail(addressListNode.GetValue("email"));
					addressBean.setPhone(addressListNode.GetValue("phone"));
					addressList.add(addressBean);
				}
			}
		}
	}
}
