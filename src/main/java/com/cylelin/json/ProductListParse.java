/*
 * Parses a product listing response into either a list of hot words or a paged ProductGroup,
 * depending on whether record_count is zero. Both results live in public fields, and each call
 * either rebuilds them or leaves them as they were.
 */
package com.cylelin.json;

import com.cylelin.bean.Product;
import com.cylelin.bean.ProductGroup;
import com.cylelin.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListParse extends BaseParse {

	public ArrayList<String> hotwords;
	CXJsonNode hotwordNodes;
	private ArrayList<Product> productList;
	public ProductGroup productGroup;

	private CXJsonNode jsonNode, dataNode, productsNode, productNode;
	private Product product;
	public int recordcount;

	@Override
	public void parseJson(String json) throws JSONException {
		jsonNode = new CXJsonNode(new JSONObject(json));
		productList = new ArrayList<Product>();

		productGroup = new ProductGroup();

		isSuccessful = jsonNode.GetBool("isSuccessful");
		statusCode = jsonNode.GetNumber("statusCode");
		// description and userId are read only on status 200, so a failed response leaves their
		// earlier values.
		if (statusCode == 200) {
			description = jsonNode.GetValue("description");
			userId = jsonNode.GetValue("userId");
			dataNode = jsonNode.GetSubNode("data");
			if (dataNode != null) {
				recordcount = dataNode.GetNumber("record_count");
				// With zero records, hot words are collected instead of products, and productGroup
				// keeps only its freshly constructed defaults.
				if (recordcount == 0) {
					hotwords = new ArrayList<String>();
					hotwordNodes = dataNode.getArray("hotword");
					if (hotwordNodes != null) {
						for (int i = 0; i < hotwordNodes.GetArrayLength(); i++) {
							hotwords.add(hotwordNodes.GetValue(i));
						}
					}
				} else {
					// On this branch hotwords is not touched, so it keeps a previous call's list
					// or stays null.
					productGroup.setPagecount(dataNode.GetNumber("page_count"));
					productGroup.setCurpage(dataNode.GetNumber("current_page"));
					productGroup.setRecordcount(recordcount);
					productGroup.setPagesize(dataNode.GetNumber("pagesize"));
					productsNode = dataNode.getArray("product_list");
					if (productsNode != null) {
						for (int i = 0; i < productsNode.GetArrayLength(); i++) {
							productNode = productsNode.GetSubNode(i);
							product = new Product();
							product.setImageUrl(productNode.GetValue("image"));
							product.setProductCode(productNode
									.GetValue("itemcode"));
							product.setName(productNode.GetValue("name"));
							product.setPrice(productNode.GetValue("price"));
							product.setSign(productNode.GetValue("sign"));
							productList.add(product);
						}
						// The list is attached only when product_list exists; otherwise
						// productGroup carries the counts but no list.
						productGroup.setProductList(productList);
					}
				}
			}

		}
	}
}
