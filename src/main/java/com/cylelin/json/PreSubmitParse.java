/*
 * Converts a JSON response into a PreSubmitBean exposed through the public preSubmitbean field.
 * The bean holds the address, the money amounts, the delivery-time and fetch choices, the payment
 * modes, the item entries with their attached gifts, and the promotions. The node fields are
 * instance state that each parseJson call overwrites, so one instance handles one response at a
 * time. Items go through two passes: entries are first split into products and gifts, and then
 * each product collects the gifts that point at it.
 */
package com.cylelin.json;

import com.cylelin.bean.AddressBean;
import com.cylelin.bean.Deliver;
import com.cylelin.bean.DeliverTime;
import com.cylelin.bean.Fetch;
import com.cylelin.bean.Paymode;
import com.cylelin.bean.PreSubmitBean;
import com.cylelin.bean.ProductDealCentre;
import com.cylelin.bean.PromotionDealCentre;
import com.cylelin.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PreSubmitParse extends BaseParse {

	private CXJsonNode jsonNode;
	private CXJsonNode dataNode, addressNode, deliverNode, delivertimeNode,
			fetchNode, paymodeNode;
	public PreSubmitBean preSubmitbean;
	private CXJsonNode itemlistNode, itemlistNodes, fetchNodes, delivertimeNodes, paymodeNodes;
	private CXJsonNode promotionNodes, promotionNode;

	@Override
	public void parseJson(String json) throws JSONException {
		System.out.println("与提交 ： " + json);
		jsonNode = new CXJsonNode(new JSONObject(json));
		// The bean is created before the status check, so a failed response still leaves
		// preSubmitbean non-null but empty.
		preSubmitbean = new PreSubmitBean();
		// The data section is parsed only when the call succeeded (statusCode 200); on failure the
		// bean stays empty.
		isSuccessful = jsonNode.GetBool("isSuccessful");
		statusCode = jsonNode.GetNumber("statusCode");
		description = jsonNode.GetValue("description");
		userId = jsonNode.GetValue("userId");
		if (statusCode != 200) {
			return;
		}

		// "data" and later "deliver" are dereferenced with no null test, unlike "address", so
		// every successful response must carry both.
		dataNode = jsonNode.GetSubNode("data");
		addressNode = dataNode.GetSubNode("address");
		// The bean always gets an AddressBean; when the response has no address object it is an
		// empty one rather than null.
		AddressBean address = new AddressBean();
		if (addressNode != null) {
			address.setProvince(addressNode.GetValue("province"));
			address.setCity(addressNode.GetValue("city"));
			address.setArea(addressNode.GetValue("area"));
			address.setFullname(addressNode.GetValue("fullname"));
			address.setAddressid(addressNode.GetValue("addressid"));
			address.setLocal(addressNode.GetValue("local"));
			address.setMobile(addressNode.GetValue("mobile"));
		}
		preSubmitbean.setAddress(address);
		preSubmitbean.setAmount(dataNode.GetValue("amount"));
		preSubmitbean.setPreamount(dataNode.GetValue("preamount"));
		preSubmitbean.setBackmoney(dataNode.GetValue("backmoney"));
	
		// 送货相关
		Deliver deliver = new Deliver();
		deliverNode = dataNode.GetSubNode("deliver");
		delivertimeNodes = deliverNode.getArray("delivertime");
		ArrayList<DeliverTime> deliverTimeList = new ArrayList<DeliverTime>();
		// Every entry goes into the list, and an entry with type 1 is also copied into a separate
		// default object. If several entries have type 1, each overwrites the default and the last
		// one wins; if none has type 1, the default is never set.
		for (int a = 0; a < delivertimeNodes.GetArrayLength(); a++) {
			delivertimeNode = delivertimeNodes.GetSubNode(a);
			int type = delivertimeNode.GetNumber("type");
			String name = delivertimeNode.GetValue("name");
			String id = delivertimeNode.GetValue("id");
			DeliverTime deliverTime = new DeliverTime();
			deliverTime.setName(name);
			deliverTime.setId(id);
			deliverTime.setType(type);
			DeliverTime defaultDilivertime = null;
			if (type == 1) {
				defaultDilivertime = new DeliverTime();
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
		// Fetch entries follow the same rule as delivery times: all are listed, and the last one
		// with type 1 becomes the default.
		for (int b = 0; b < fetchNodes.GetArrayLength(); b++) {
			fetchNode = fetchNodes.GetSubNode(b);
			int type = fetchNode.GetNumber("type");
			String name = fetchNode.GetValue("name");
			String id = fetchNode.GetValue("id");
			Fetch fetch = new Fetch();
			fetch.setName(name);
			fetch.setId(id);
			fetch.setType(type);
			Fetch defaultFetch = null;
			if (type == 1) {
				defaultFetch = new Fetch();
				defaultFetch.setName(name);
				defaultFetch.setId(id);
				defaultFetch.setType(type);
				deliver.setDefaultFetch(defaultFetch);
			}

			fetchList.add(fetch);
		}
		deliver.setFetchList(fetchList);
		preSubmitbean.setDeliver(deliver);
		preSubmitbean.setDiscount(dataNode.GetValue("discount"));
		preSubmitbean.setFreight(dataNode.GetValue("freight"));
		preSubmitbean.setItemamount(dataNode.GetValue("itemamount"));
		
		paymodeNodes = dataNode.getArray("paymodecode");
		ArrayList<Paymode> payModeList = new ArrayList<Paymode>();
		for (int i = 0; i < paymodeNodes.GetArrayLength(); i++) {
			paymodeNode = paymodeNodes.GetSubNode(i);
			// A null entry ends the loop, so any payment modes after it are dropped, not just
			// skipped.
			if(paymodeNode == null)
				break;
			Paymode paymode = new Paymode();
			paymode.setPaymodename(paymodeNode.GetValue("paymodename"));
			// The code is read as a number while the name stays a string.
			paymode.setPaymodecode(paymodeNode.GetNumber("paymodecode"));
			payModeList.add(paymode);
		}
		preSubmitbean.setPaymodeList(payModeList);
	
		// 礼品相关
		itemlistNodes = dataNode.getArray("itemlist");
		ArrayList<ProductDealCentre> productDealCentreList = new ArrayList<ProductDealCentre>();
		ArrayList<ProductDealCentre> giftCentreList = new ArrayList<ProductDealCentre>();
		for (int i = 0; i < itemlistNodes.GetArrayLength(); i++) {
			itemlistNode = itemlistNodes.GetSubNode(i);
			ProductDealCentre product = new ProductDealCentre();
			// Only the exact string "1" marks a product; every other itemtype value makes the
			// entry a gift. Both branches copy the same nine fields.
			String itemtype = itemlistNode.GetValue("itemtype");
			if ("1".equals(itemtype)) {
				product.setTotalprice(itemlistNode.GetValue("totalprice"));
				product.setItemtype(itemlistNode.GetValue("itemtype"));
				product.setItemmaincode(itemlistNode.GetValue("itemmaincode"));
				product.setCount(itemlistNode.GetValue("count"));
				product.setImageUrl(itemlistNode.GetValue("imgurl"));
				product.setProductCode(itemlistNode.GetValue("itemcode"));
				product.setName(itemlistNode.GetValue("name"));
				product.setPrice(itemlistNode.GetValue("price"));
				product.setInstock(itemlistNode.GetValue("status"));

				productDealCentreList.add(product);
			} else {
				ProductDealCentre gift = new ProductDealCentre();
				gift.setTotalprice(itemlistNode.GetValue("totalprice"));
				gift.setItemtype(itemlistNode.GetValue("itemtype"));
				gift.setItemmaincode(itemlistNode.GetValue("itemmaincode"));
				gift.setCount(itemlistNode.GetValue("count"));
				gift.setImageUrl(itemlistNode.GetValue("imgurl"));
				gift.setProductCode(itemlistNode.GetValue("itemcode"));
				gift.setName(itemlistNode.GetValue("name"));
				gift.setPrice(itemlistNode.GetValue("price"));
				gift.setInstock(itemlistNode.GetValue("status"));
				giftCentreList.add(gift);
			}
		}
		
		// In the second pass, a gift joins the giftList of each product whose itemcode equals the
		// gift's itemmaincode. For example, product "A100" with gifts whose main codes are "A100",
		// "A100" and "B7" gets two gifts. Gifts that match no product are not stored anywhere in
		// the bean.
		for (int i = 0; i < productDealCentreList.size(); i++) {
			ProductDealCentre productDealCentre = productDealCentreList.get(i);
			// Every product gets its own list, which is empty when nothing matches.
			ArrayList<ProductDealCentre> giftList = new ArrayList<ProductDealCentre>();
			String productCode = productDealCentre.getProductCode();
			for (int j = 0; j < giftCentreList.size(); j++) {
				ProductDealCentre gift = giftCentreList.get(j);
				String itemmaincode = gift.getItemmaincode();
				if (itemmaincode.equals(productCode)) {
					giftList.add(gift);
				}
			}
			productDealCentre.setGiftList(giftList);
		}
		preSubmitbean.setProductDealCentreList(productDealCentreList);
		
		preSubmitbean.setOpermode(dataNode.GetValue("opermode"));
		
		// Promotion fields are copied as strings, unchanged and in array order.
		promotionNodes = dataNode.getArray("promotions");
		ArrayList<PromotionDealCentre> promotionDealCentreList = new ArrayList<PromotionDealCentre>();
		for (int i = 0; i < promotionNodes.GetArrayLength(); i++) {
			promotionNode = promotionNodes.GetSubNode(i);
			PromotionDealCentre promotion = new PromotionDealCentre();
			promotion.setActivetime(promotionNode.GetValue("activetime"));
			promotion.setCode(promotionNode.GetValue("code"));
			promotion.setName(promotionNode.GetValue("name"));
			promotion.setStatus(promotionNode.GetValue("status"));
			promotion.setValidtime(promotionNode.GetValue("validtime"));
			promotionDealCentreList.add(promotion);
		}
		preSubmitbean.setPromotionDealCentreList(promotionDealCentreList);
	}
}
