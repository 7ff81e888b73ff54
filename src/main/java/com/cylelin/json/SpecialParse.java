/*
 * Parses a list of special-offer products. After the envelope fields are read, each entry of
 * data.product_list becomes a Special with image, code, name, sign and a price formatted to two
 * decimals with no currency sign.
 */
package com.cylelin.json;

import com.cylelin.bean.Special;
import com.cylelin.tools.CXJsonNode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialParse extends BaseParse {

	private DecimalFormat format;

	private CXJsonNode json;

	private CXJsonNode subNode;

	private CXJsonNode productNodes;

	private CXJsonNode productNode;

	public List<Special> specials;
	
	private Special special;

	@Override
	public void parseJson(String data) throws JSONException {
		if (format == null) {
			format = new DecimalFormat("#0.00");
		}
		json = new CXJsonNode(new JSONObject(data));
		isSuccessful = json.GetBool("isSuccessful");
		statusCode = json.GetNumber("statusCode");
		description = json.GetValue("description");
		userId = json.GetValue("userId");
		// specials is replaced only once both data and product_list are present; the early returns
		// leave the previous list in place.
		if (statusCode == 200) {
			subNode = json.GetSubNode("data");
			if (subNode == null) {
				return;
			}
			productNodes = subNode.getArray("product_list");
			if(productNodes == null){
				return;
			}
			specials = new ArrayList<Special>();
			for (int i = 0; i < productNodes.GetArrayLength(); i++) {
				productNode = productNodes.GetSubNode(i);
				// A null entry ends parsing, so specials keeps only the products read before it.
				if (productNode == null) {
					return;
				}
				special = new Special();
				special.setImgUrl(productNode.GetValue("image"));
				special.setItemcode(productNode.GetValue("itemcode"));
				special.setName(productNode.GetValue("name"));
				special.setPrice(format.format(productNode.GetDouble("price")));
				special.setSign(productNode.GetValue("sign"));
				specials.add(special);
			}
		}
	}

}
