/*
 * Turns a JSON reply listing account discount coupons into an AccountDiscountBean. parseJson first
 * stores the common status fields in the inherited BaseParse fields. Only when statusCode is 200
 * does it descend into data, read the paging counters and copy each element of items into an
 * AccountDiscountItem. The bean is assigned only after the whole list is built, so on any other
 * status mAccountDiscountBean keeps its earlier value, which is null on a fresh instance.
 */
package com.cylelin.json;

import com.cylelin.bean.AccountDiscountBean;
import com.cylelin.bean.AccountDiscountBean.AccountDiscountItem;
import com.cylelin.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDiscountParse extends BaseParse{

	public AccountDiscountBean mAccountDiscountBean;
	
	
	@Override
	public void parseJson(String json) throws JSONException {
		// Prints the raw reply to standard output on every call.
		System.out.println("json  ==  "+json);
		CXJsonNode mCxJsonNode = new CXJsonNode(new JSONObject(json));
		isSuccessful = mCxJsonNode.GetBool("isSuccessful");
		
		
		statusCode = mCxJsonNode.GetNumber("statusCode");
		description = mCxJsonNode.GetValue("description");
		userId = mCxJsonNode.GetValue("userId");
		// The branch depends on statusCode alone; isSuccessful is stored but not consulted here.
		if(statusCode==200){
			
			// Rebinds the local node to data, so the top-level node is out of reach below this
			// point.
			mCxJsonNode = mCxJsonNode.GetSubNode("data");
			//当前页
			int curpage = mCxJsonNode.GetNumber("curpage");
			//总页数
			int pagecount = mCxJsonNode.GetNumber("pagecount");
			//总的数量
			int recordcount = mCxJsonNode.GetNumber("recordcount");
			CXJsonNode items =  mCxJsonNode.getArray("items");
			ArrayList<AccountDiscountItem> accountDiscountItems = new ArrayList<AccountDiscountBean.AccountDiscountItem>();
			// An empty items array skips the loop and yields a bean with an empty but non-null
			// list.
			for (int i = 0; i < items.GetArrayLength(); i++) {
				CXJsonNode obj = items.GetSubNode(i);
				AccountDiscountItem accountDiscountItem = new AccountDiscountItem();
				accountDiscountItem.activetime = obj.GetValue("activetime");
				accountDiscountItem.code = obj.GetValue("code");
				accountDiscountItem.name = obj.GetValue("name");
				accountDiscountItem.status = obj.GetValue("status");
				accountDiscountItem.validtime = obj.GetValue("validtime");
				accountDiscountItems.add(accountDiscountItem);
			}
			
			
			mAccountDiscountBean = new AccountDiscountBean();
			mAccountDiscountBean.curpage = curpage;
			mAccountDiscountBean.pagecount = pagecount;
			mAccountDiscountBean.recordcount = recordcount;
			mAccountDiscountBean.accountDiscountItems = accountDiscountItems;
		}
	}

}
