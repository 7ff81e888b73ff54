/*
 * Parses a shopping-cart JSON response into mShopCarBean, turning money fields into two-decimal
 * strings prefixed with the full-width yen sign. Success is decided by the isSuccessful flag
 * alone, and statusCode is then set to 200 or 0 rather than read from the response. Items of type
 * "1" become cart lines, and items of type "6" or "7" are attached as gifts to the first cart line
 * with the same itemmaincode. Items of any other type are dropped.
 */
package com.cylelin.json;

import com.cylelin.bean.ShopCarBean;
import com.cylelin.bean.ShopCarBean.ShopCarItem;
import com.cylelin.tools.CXJsonNode;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarParse extends BaseParse{
	public ShopCarBean mShopCarBean;
	private DecimalFormat format;

	@Override
	public void parseJson(String json) throws JSONException {
		// Created once and reused across calls; "#0.00" turns 3.5 into "3.50" and 0 into "0.00".
		if(format == null)format = new DecimalFormat("#0.00"); 
		
		CXJsonNode mCxJsonNode;
		System.out.println("json  ==  "+json);
		 mCxJsonNode = new CXJsonNode(new JSONObject(json));
		 isSuccessful = mCxJsonNode.GetBool("isSuccessful");
		 statusCode = isSuccessful ? 200 : 0;
		 if(statusCode == 200){
		 mCxJsonNode = mCxJsonNode.GetSubNode("data");
		 String weight = mCxJsonNode.GetValue("weight");
		 double preamount = mCxJsonNode.GetDouble("preamount");
		 double backmoney = mCxJsonNode.GetDouble("backmoney");
		 double amount = mCxJsonNode.GetDouble("amount");
		 int itemcount = mCxJsonNode.GetNumber("itemcount");
		 
		 CXJsonNode array = mCxJsonNode.getArray("itemlist");
		 ArrayList<ShopCarItem> shopCarItems = new ArrayList<ShopCarItem>();
		 ArrayList<ShopCarItem> giftCarItems = new ArrayList<ShopCarItem>();
		 int i;
		 for(i=0; i<array.GetArrayLength(); i++){
			 CXJsonNode obj = array.GetSubNode(i);
			 ShopCarItem shopCarItem = new ShopCarItem();
			 shopCarItem.totalprice = "\uffe5"+format.format(obj.GetDouble("totalprice"));
			 shopCarItem.count = obj.GetNumber("count");
			 shopCarItem.imgurl = obj.GetValue("imgurl");
			 shopCarItem.itemcode = obj.GetValue("itemcode");
			 shopCarItem.name = obj.GetValue("name");
			 shopCarItem.price = "\uffe5"+format.format(obj.GetDouble("price"));
			 shopCarItem.itemtype = obj.GetValue("itemtype");
			 shopCarItem.itemmaincode = obj.GetValue("itemmaincode");
			 if("6".equals(shopCarItem.itemtype) || "7".equals(shopCarItem.itemtype)){
				 giftCarItems.add(shopCarItem);
			 }else if("1".equals(shopCarItem.itemtype)){
				 shopCarItems.add(shopCarItem);
			 }
		 }
		 
		 // Gifts are matched only after the whole itemlist has been read, so a gift can appear
		 // before its main item. The break attaches each gift to at most one line, and a gift with
		 // no matching line is discarded.
		 for(i=0; i<giftCarItems.size(); i++){
			 for(int j=0; j<shopCarItems.size(); j++){
				if(giftCarItems.get(i).itemmaincode.equals(shopCarItems.get(j).itemmaincode)){
					if(shopCarItems.get(j).giftCarItems == null){
						shopCarItems.get(j).giftCarItems = new ArrayList<ShopCarItem>();
					}
					shopCarItems.get(j).giftCarItems.add(giftCarItems.get(i));
					break;
				}
			 }
		 }
		 
		 mShopCarBean = new ShopCarBean();
		 // Example: a weight of "1.2" becomes "1.2(kg)".
		 mShopCarBean.weight = weight+"(kg)";
		 mShopCarBean.preamount = "\uffe5"+format.format(preamount);
		 mShopCarBean.backmoney = "\uffe5"+format.format(backmoney);
		 mShopCarBean.amount = "\uffe5"+format.format(amount);
		 mShopCarBean.itemcount = itemcount;
		 mShopCarBean.shopCarItems = shopCarItems;
		}
	}

}
