/*
 * Builds filter groups from a filter response. Each element of the data array becomes a
 * FilterGroup with a title and key. Its items array becomes the group's list of ItemGroup entries,
 * keyed by search_condition.
 */
package com.cylelin.json;

import com.cylelin.bean.FilterGroup;
import com.cylelin.bean.ItemGroup;
import com.cylelin.tools.CXJsonNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterParse extends BaseParse {

	/**json*/
	private CXJsonNode jsonNode;
	/**data*/
	private CXJsonNode dataNode;
	/**data子集*/
	private CXJsonNode dataNodes;
	/**items的子集*/
	private CXJsonNode itemNode;
	/**items的集*/
	private CXJsonNode itemNodes;
	/**筛选组属性bean*/
	
	public ArrayList<FilterGroup> filterGroupList;
	
	@Override
	public void parseJson(String json) throws JSONException {
		// Reset at the start of every call, so the list is empty rather than stale when the status
		// is not 200 or data is absent.
		filterGroupList=new ArrayList<FilterGroup>();
		
		jsonNode=new CXJsonNode(new JSONObject(json));
		isSuccessful=jsonNode.GetBool("isSuccessful");
		statusCode=jsonNode.GetNumber("statusCode");
		// Unlike the other parsers, description and userId are read only on status 200, so on
		// other codes they keep their previous values.
		if (statusCode==200) {
			description=jsonNode.GetValue("description");
			userId=jsonNode.GetValue("userId");
			//如果有数据
			dataNodes=jsonNode.getArray("data");
			if (dataNodes!=null) {
				for ( int i = 0; i < dataNodes.GetArrayLength(); i++) {
					FilterGroup filterGroup=new FilterGroup();
					// A new item list per group keeps groups from sharing entries.
					List<ItemGroup> itemGroupList=new ArrayList<ItemGroup>();
					//获得data第i个子项
					dataNode=dataNodes.GetSubNode(i);
					filterGroup.setTitle(dataNode.GetValue("title"));
					filterGroup.setKey(dataNode.GetValue("key"));
					//获得data第i个子项的每组筛选的具体项数据-items
					itemNodes=dataNode.getArray("items");
					for (int j = 0; j < itemNodes.GetArrayLength(); j++) {
						ItemGroup itemGroup=new ItemGroup();
						//获得items的第j个子项
						itemNode=itemNodes.GetSubNode(j);
						itemGroup.setId(itemNode.GetValue("search_condition"));
						itemGroup.setName(itemNode.GetValue("name"));
						itemGroupList.add(itemGroup);
					}
					filterGroup.setGroupList(itemGroupList);
					filterGroupList.add(filterGroup);
				}
			}
		}
	}

}
