/*
 * Builds a ProductDetail from the "current" object under "data". It covers the price, stock and
 * score, the small and large image URL lists, the gifts, the SKU option groups with their values,
 * and a property section of grouped parameters. parseJson reads the shared status fields and, on
 * status 200, hands the node to getProductDetail. That helper returns the result and also leaves
 * its intermediate lists and objects in public fields. The public productDetails list gets at most
 * one entry per call.
 */
package com.cylelin.json;

import com.cylelin.bean.Gift;
import com.cylelin.bean.ParametersDetail;
import com.cylelin.bean.ProductDetail;
import com.cylelin.bean.Property;
import com.cylelin.bean.PropertyDetail;
import com.cylelin.bean.PropertyValue;
import com.cylelin.bean.SkuProperty;
import com.cylelin.tools.CXJsonNode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailParse extends BaseParse {
	private CXJsonNode json, subNode, giftsNode, subValueNode, propertyNode;
	private CXJsonNode skuNodes, subValueNodes, propertyNodes, parametersNodes;
	private CXJsonNode parametersNode;
	public List<ProductDetail> productDetails;
	public ProductDetail productDetail;
	private PropertyValue propertyValue;
	public ArrayList<String> smallUrlList, bigUrlList;
	private CXJsonNode imageNodes;
	private CXJsonNode giftsNodes;
	private CXJsonNode listSubNode, listSubNodes;
	public List<Gift> giftList;
	private Gift gift;
	public SkuProperty skuProperty;
	public List<SkuProperty> skuPropertyList;
	private CXJsonNode detailNode;
	public ArrayList<Property> properties;
	public Property property;
	public List<ParametersDetail> parametersDetailList;
	public PropertyDetail propertyDetail;
	public ParametersDetail parametersDetail;
	private CXJsonNode skuNode;
	private List<PropertyValue> propertyValueList;

	@Override
	public void parseJson(String data) throws JSONException {
		System.out.println("data === " + data);
		json = new CXJsonNode(new JSONObject(data));
		statusCode = json.GetNumber("statusCode");
		description = json.GetValue("description");
		isSuccessful = json.GetBool("isSuccessful");
		userId = json.GetValue("userId");
		// productDetails is recreated only on status 200; otherwise it keeps whatever an earlier
		// call left, which is null on a fresh instance.
		if (statusCode == 200) {
			productDetails = new ArrayList<ProductDetail>();
			userId = json.GetValue("userId");
			// The json field is repointed from the root to the data node, so from here on it no
			// longer refers to the whole response.
			json = json.GetSubNode("data");
			if (json != null) {
				subNode = json.GetSubNode("current");
				// When "current" is absent the helper returns null, and that null is still added,
				// giving a one-element list.
				productDetail = getProductDetail(subNode);
				productDetails.add(productDetail);
			}
		}
	}

	/**
	 * Returns the filled productDetail field, or null for a null node; each call replaces the
	 * gift, SKU and parameter lists before filling them.
	 */
	private ProductDetail getProductDetail(CXJsonNode subNode)
			throws JSONException {
		if (subNode != null) {
			productDetail = new ProductDetail();
			skuPropertyList = new ArrayList<SkuProperty>();
			giftList = new ArrayList<Gift>();
			propertyDetail = new PropertyDetail();
			// The pattern "#0.00" always prints two decimals and at least one integer digit, so
			// 12.5 becomes "12.50" and 0.3 becomes "0.30". Extra digits round half-even, so 2.125
			// becomes "2.12".
			DecimalFormat df = new DecimalFormat("#0.00");
			productDetail.setCateid(subNode.GetValue("cateid"));
			productDetail.setName(subNode.GetValue("name"));

			productDetail.setPrice(df.format(subNode.GetDouble("price")));
			productDetail.setInstock(subNode.GetValue("instock"));
			productDetail.setPromotionword(subNode.GetValue("promotionword"));
			productDetail.setItemcode(subNode.GetValue("itemcode"));
			productDetail.setPoint(subNode.GetValue("point"));
			productDetail.setScore(subNode.GetDouble("score"));
			productDetail.setItemtype(subNode.GetValue("itemtype"));
			// imageNodes is reused: it first holds the small URLs, then the large ones.
			imageNodes = subNode.getArray("small_img_urls");
			smallUrlList = new ArrayList<String>();
			for (int i = 0; i < imageNodes.GetArrayLength(); i++) {
				smallUrlList.add(imageNodes.GetValue(i));
			}
			productDetail.setSmallUrlList(smallUrlList);
			imageNodes = subNode.getArray("large_img_urls");
			bigUrlList = new ArrayList<String>();
			for (int i = 0; i < imageNodes.GetArrayLength(); i++) {
				
				bigUrlList.add(imageNodes.GetValue(i));
			}
			productDetail.setBigUrlList(bigUrlList);

			giftsNodes = subNode.getArray("gift");
			for (int i = 0; i < giftsNodes.GetArrayLength(); i++) {
				gift = new Gift();
				giftsNode = giftsNodes.GetSubNode(i);
				gift.setName(giftsNode.GetValue("name"));
				gift.setItemcode(giftsNode.GetValue("itemcode"));
				giftList.add(gift);
			}
			productDetail.setGifts(giftList);
			productDetail.setPromotion(subNode.GetValue("promotion"));
			productDetail.setGoodsurl(subNode.GetValue("goodsurl"));
			productDetail.setVersionurl(subNode.GetValue("versionurl"));
			skuNodes = subNode.getArray("sku");
			// Each SKU entry becomes one SkuProperty named by "sname", holding one PropertyValue
			// per element of its "svalue" array. A fresh value list for each SKU keeps the groups
			// from sharing entries.
			for (int i = 0; i < skuNodes.GetArrayLength(); i++) {
				skuProperty = new SkuProperty();
				skuNode = skuNodes.GetSubNode(i);
				skuProperty.setName(skuNode.GetValue("sname"));
				subValueNodes = skuNode.getArray("svalue");
				propertyValueList = new ArrayList<PropertyValue>();
				for (int j = 0; j < subValueNodes.GetArrayLength(); j++) {
					propertyValue = new PropertyValue();
					subValueNode = subValueNodes.GetSubNode(j);
					propertyValue.setName(subValueNode.GetValue("name"));
					propertyValue.setPid(subValueNode.GetValue("pid"));
					propertyValue.setUrl(subValueNode.GetValue("url"));
					propertyValue.setValue(subValueNode.GetValue("value"));
					propertyValueList.add(propertyValue);
				}
				skuProperty.setPropertyValueList(propertyValueList);
				skuPropertyList.add(skuProperty);
			}
			productDetail.setSkuPropertyList(skuPropertyList);
			detailNode = subNode.GetSubNode("property_detail");
			parametersNodes = detailNode.getArray("parameters");
			propertyDetail.setProductinfos(detailNode.GetValue("productinfos"));
			propertyDetail.setRepairs(detailNode.GetValue("repairs"));
			parametersDetailList = new ArrayList<ParametersDetail>();
			// When "parameters" is absent, the property detail still receives an empty list.
			if (parametersNodes != null) {
				for (int i = 0; i < parametersNodes.GetArrayLength(); i++) {
					parametersDetail = new ParametersDetail();
					// properties is recreated for each parameter group so each ParametersDetail
					// owns its list; the public field ends up pointing at the last group's list.
					properties = new ArrayList<Property>();
					parametersNode = parametersNodes.GetSubNode(i);
					parametersDetail.setPropertyname(parametersNode
							.GetValue("propertyname"));
					propertyNodes = parametersNode.getArray("property");
					for (int j = 0; j < propertyNodes.GetArrayLength(); j++) {
						propertyNode = propertyNodes.GetSubNode(j);
						property = new Property();
						property.setName(propertyNode.GetValue("name"));
						property.setValue(propertyNode.GetValue("value"));
						properties.add(property);
					}
					parametersDetail.setProperties(properties);
					parametersDetailList.add(parametersDetail);
				}
			}

			propertyDetail.setParametersDetail(parametersDetailList);
			productDetail.setPropertyDetail(propertyDetail);
			return productDetail;
		} else {
			return null;
		}
	}
}
