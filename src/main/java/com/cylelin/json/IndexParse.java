/*
 * Parses the home-page response into one IndexBean. After the common status fields, on status 200
 * the data object supplies three arrays, special, bland and product, each mapped to its own list
 * of nested bean objects. The lists are built in locals and attached to a new IndexBean only after
 * all three are parsed, so mIndexBean is replaced as a whole.
 */
package com.cylelin.json;

import com.cylelin.bean.IndexBean;
import com.cylelin.bean.IndexBean.IndexBland;
import com.cylelin.bean.IndexBean.IndexProduct;
import com.cylelin.bean.IndexBean.IndexSpecial;
import com.cylelin.tools.CXJsonNode;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexParse extends BaseParse {

	public IndexBean mIndexBean;
	/**
	 * Two-decimal price format, created on first use and kept for later calls.
	 */
	private DecimalFormat format;
	@Override
	public void parseJson(String json) throws JSONException {
		System.out.println("json == " + json);
		if (format == null) {
			format = new DecimalFormat("#0.00");
		}
		// Reused for each array element; every iteration assigns a new object before filling it.
		IndexSpecial indexSpecial;
		IndexBland indexBland;
		IndexProduct indexProduct;
		CXJsonNode mCxJsonNode = new CXJsonNode(new JSONObject(json));
		isSuccessful = mCxJsonNode.GetBool("isSuccessful");
		statusCode = mCxJsonNode.GetNumber("statusCode");
		description = mCxJsonNode.GetValue("description");
		userId = mCxJsonNode.GetValue("userId");
		if (statusCode == 200) {
			// From here mCxJsonNode points at the data object; the top-level node is not read
			// again.
			mCxJsonNode = mCxJsonNode.GetSubNode("data");

			// ------------------------------------------------------------------------//
			CXJsonNode arrayNode;
			CXJsonNode itemNode;
			// 专题
			arrayNode = mCxJsonNode.getArray("special");
			ArrayList<IndexSpecial> indexSpecials = new ArrayList<IndexBean.IndexSpecial>();
			for (int i = 0; i < arrayNode.GetArrayLength(); i++) {
				itemNode = arrayNode.GetSubNode(i);
				indexSpecial = new IndexSpecial();

				indexSpecial.specialid = itemNode.GetValue("specialid");
				indexSpecial.image_url = itemNode.GetValue("image_url");
				indexSpecial.type = itemNode.GetValue("type");
				indexSpecial.name = itemNode.GetValue("name");
				indexSpecials.add(indexSpecial);
			}

			// 品牌
			arrayNode = mCxJsonNode.getArray("bland");
			ArrayList<IndexBland> indexBlands = new ArrayList<IndexBland>();
			for (int i = 0; i < arrayNode.GetArrayLength(); i++) {
				itemNode = arrayNode.GetSubNode(i);
				indexBland = new IndexBland();
				indexBland.blandid = itemNode.GetValue("blandid");
				indexBland.image_url = itemNode.GetValue("image_url");
				indexBland.BrandName = itemNode.GetValue("BrandName");
				indexBlands.add(indexBland);
			}

			// 商品
			arrayNode = mCxJsonNode.getArray("product");
			ArrayList<IndexProduct> indexProducts = new ArrayList<IndexBean.IndexProduct>();
			for (int i = 0; i < arrayNode.GetArrayLength(); i++) {
				itemNode = arrayNode.GetSubNode(i);
				indexProduct = new IndexProduct();
				indexProduct.pid = itemNode.GetValue("pid");
				indexProduct.image_url = itemNode.GetValue("image_url");
				indexProduct.name = itemNode.GetValue("name");
				// Prices become display strings with the ￥ sign and two decimals, e.g. 99.9 gives
				// "￥99.90".
				indexProduct.price = "￥" + format.format(itemNode.GetDouble("price"));
				indexProducts.add(indexProduct);
			}

			// Assigned last, so callers see either the earlier bean or one with all three lists
			// filled.
			mIndexBean = new IndexBean();
			mIndexBean.indexSpecials = indexSpecials;
			mIndexBean.indexBlands = indexBlands;
			mIndexBean.indexProducts = indexProducts;

		}
	}

}
