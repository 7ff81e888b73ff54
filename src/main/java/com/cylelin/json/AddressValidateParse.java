/*
 * Parses the reply to validating a delivery address into money totals, a Deliver with delivery
 * times and pickup points, and a product list with gifts attached. After the status check it reads
 * amount, preamount, backmoney and freight from data, then builds both delivery lists from
 * data.deliver. It then splits itemlist into products (itemtype "1") and gifts (anything else). A
 * second pass gives each product the gifts whose itemmaincode equals that product's itemcode. The
 * public fields are assigned only when data is present, so after a failed status they keep their
 * earlier values.
 */
package com.cylelin.json;

import com.cylelin.bean.Deliver;
import com.cylelin.bean.DeliverTime;
import com.cylelin.bean.Fetch;
import com.cylelin.bean.ProductDealCentre;
import com.cylelin.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证地址解析
 *
 */
public class AddressValidateParse extends BaseParse {
	
	private CXJsonNode jsonNode;
	private CXJsonNode dataNode;
	private CXJsonNode deliverNode;
	private CXJsonNode delivertimeNode;
	private CXJsonNode delivertimeNodes;
	private CXJsonNode fetchNode;
	private CXJsonNode fetchNodes;
	private CXJsonNode itemlistNodes; //存放全部流水信息的容器节点 类型为数组
	private CXJsonNode itemlistNode;  //商品信息的代码

	/**
	 * Recreated on every successful parse that has data, so a Deliver obtained from an earlier
	 * call is not modified.
	 */
	public Deliver deliver;
	/**
	 * 金额
	 */
	public String amount;
	/**
	 * 优惠金额
	 */
	public String preamount;
	/**
	 * 返现
	 */
	public String backmoney;
	/**
	 * 运费
	 */
	public String freight;

	
	/**
	 * Holds only itemtype "1" entries; gifts reach the caller only through each product's gift
	 * list.
	 */
	public ArrayList<ProductDealCentre> productDealCentreList;

	@Override
	public void parseJson(String json) throws JSONException {
		
		jsonNode = new CXJsonNode(new JSONObject(json));
		isSuccessful = jsonNode.GetBool("isSuccessful");
		statusCode = jsonNode.GetNumber("statusCode");
		description = jsonNode.GetValue("description");
		userId = jsonNode.GetValue("userId");
		
		// userId is read before this check, unlike in the address parsers that return first, so it
		// is also filled on failure.
		if (statusCode != 200) {
			return;
		}
		
		dataNode = jsonNode.GetSubNode("data"); //获取data节点
		if(dataNode!=null){
			// The defaults on this new Deliver stay null unless some entry below has type 1.
			deliver = new Deliver();
			
			amount = dataNode.GetValue("amount");
			preamount = dataNode.GetValue("preamount");
			backmoney = dataNode.GetValue("backmoney");
			freight = dataNode.GetValue("freight");
			
			deliverNode = dataNode.GetSubNode("deliver");
			
			// Unlike itemlist further down, the deliver node and its two arrays are used without a
			// null check.
			delivertimeNodes = deliverNode.getArray("delivertime");
			ArrayList<DeliverTime> deliverTimeList = new ArrayList<DeliverTime>();
			for(int i=0;i<delivertimeNodes.GetArrayLength(); i++){
				delivertimeNode = delivertimeNodes.GetSubNode(i);
				
				int type = delivertimeNode.GetNumber("type");
				String name = delivertimeNode.GetValue("name");
				String id = delivertimeNode.GetValue("id");
				
				DeliverTime deliverTime = new DeliverTime();
				deliverTime.setName(name);
				deliverTime.setId(id);
				deliverTime.setType(type);
				
				// A copy of the entry, not the entry itself, becomes the default. If several
				// entries have type 1, each overwrites the previous one: types [0, 1, 1] leave the
				// third entry as the default.
				if(type == 1){// 默认送货时间
					DeliverTime defaultDilivertime = new DeliverTime();
					defaultDilivertime.setName(name);
					defaultDilivertime.setId(id);
					defaultDilivertime.setType(type);
					deliver.setDefaultDilivertime(defaultDilivertime);
				}
				deliverTimeList.add(deliverTime);
				
			}
			deliver.setDeliverTimeList(deliverTimeList);
			
			
			fetchNodes = deliverNode.getArray("fetch");
			ArrayList<Fetch> fetchList = new ArrayList<Fetch>();
			for(int i=0;i<fetchNodes.GetArrayLength(); i++){
				fetchNode = fetchNodes.GetSubNode(i);
				
				int type = fetchNode.GetNumber("type");
				String name = fetchNode.GetValue("name");
				String id = fetchNode.GetValue("id");
				
				Fetch fetch = new Fetch();
				fetch.setName(name);
				fetch.setId(id);
				fetch.setType(type);
				// Same rule as for delivery times: the last pickup point with type 1 becomes the
				// default.
				if(type == 1){// 默认自提点
					Fetch defaultFetch = new Fetch();
					defaultFetch.setName(name);
					defaultFetch.setId(id);
					defaultFetch.setType(type);
					deliver.setDefaultFetch(defaultFetch);
				}
				fetchList.add(fetch);
			}
			deliver.setFetchList(fetchList);
			
			itemlistNodes = dataNode.getArray("itemlist");
			// When itemlist is absent, productDealCentreList is not reassigned and keeps any
			// earlier value.
			if (itemlistNodes != null) {
				productDealCentreList = new ArrayList<ProductDealCentre>();
				ArrayList<ProductDealCentre> productDealCentreGiftList = new ArrayList<ProductDealCentre>();
				for (int i = 0; i < itemlistNodes.GetArrayLength(); i++) {
					itemlistNode = itemlistNodes.GetSubNode(i);
					ProductDealCentre productDealCentre = new ProductDealCentre();
					
					String itemtype = itemlistNode.GetValue("itemtype");
					// Putting the constant first means a null itemtype takes the gift branch
					// instead of throwing.
					if("1".equals(itemtype)){
						productDealCentre.setTotalprice(itemlistNode.GetValue("totalprice"));
						productDealCentre.setItemtype(itemlistNode.GetValue("itemtype"));
						productDealCentre.setItemmaincode(itemlistNode.GetValue("itemmaincode"));
						productDealCentre.setCount(itemlistNode.GetValue("count"));
						productDealCentre.setImageUrl(itemlistNode.GetValue("imgurl"));
						productDealCentre.setProductCode(itemlistNode.GetValue("itemcode"));
						productDealCentre.setName(itemlistNode.GetValue("name"));
						productDealCentre.setPrice(itemlistNode.GetValue("price"));
						productDealCentre.setInstock(itemlistNode.GetValue("status"));
						productDealCentreList.add(productDealCentre);
					}else{
						// Any type other than "1", including a missing one, is treated as a gift.
						ProductDealCentre productDealCentreGift = new ProductDealCentre();
						productDealCentreGift.setTotalprice(itemlistNode.GetValue("totalprice"));
						productDealCentreGift.setItemtype(itemlistNode.GetValue("itemtype"));
						productDealCentreGift.setItemmaincode(itemlistNode.GetValue("itemmaincode"));
						productDealCentreGift.setCount(itemlistNode.GetValue("count"));
						productDealCentreGift.setImageUrl(itemlistNode.GetValue("imgurl"));
						productDealCentreGift.setProductCode(itemlistNode.GetValue("itemcode"));
						productDealCentreGift.setName(itemlistNode.GetValue("name"));
						productDealCentreGift.setPrice(itemlistNode.GetValue("price"));
						productDealCentreGift.setInstock(itemlistNode.GetValue("status"));
						productDealCentreGiftList.add(productDealCentreGift);
					}
					
				}
				
				// The matching pass compares every product with every gift. Example: a product
				// with itemcode A and gifts with itemmaincode A, A and B gets the first two gifts.
				// The B gift is attached only if some product has itemcode B; otherwise no product
				// list contains it.
				for(int i=0;i<productDealCentreList.size();i++){
					ProductDealCentre productDealCentre = productDealCentreList.get(i);
					ArrayList<ProductDealCentre> giftList = new ArrayList<ProductDealCentre>();
					
					String pid = productDealCentre.getProductCode();
					for(int j=0;j<productDealCentreGiftList.size();j++){
						ProductDealCentre productDealCentreGift = productDealCentreGiftList.get(j);
						String pidGift = productDealCentreGift.getItemmaincode();
						 // If two products share an itemcode, a matching gift is added to both
						 // lists as the same object.
						 if(pidGift.equals(pid)){
							 giftList.add(productDealCentreGift);
						 }
					}
					// Every product gets a non-null gift list, empty when no gift matches.
					productDealCentre.setGiftList(giftList);
				}
			}
			
			
		}
		
	}
}
