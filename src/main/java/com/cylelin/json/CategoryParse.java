/*
 * Parses a category-list response. After the common status fields, a status of 200 rebuilds
 * categories from the data array, one Category per element, with search_condition used as the id.
 */
package com.cylelin.json;

import com.cylelin.bean.Category;
import com.cylelin.tools.CXJsonNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParse extends BaseParse {
	public List< Category > categories ;
	private CXJsonNode json , subNode , subNodes ;
	private Category category ;
	
	@Override
	public void parseJson( String data ) throws JSONException {
		json = new CXJsonNode( new JSONObject( data ) ) ;
		statusCode = json.GetNumber("statusCode");
		description = json.GetValue("description");
		isSuccessful = json.GetBool("isSuccessful");
		userId = json.GetValue( "userId" ) ;
		if(statusCode == 200 ){
			subNodes = json.getArray("data");
			// The list is created anew on each successful call, so results do not pile up across
			// calls; on other status codes the previous list stays.
			categories = new ArrayList< Category >() ;
			for( int i = 0 ; i < subNodes.GetArrayLength() ; i ++ ){
				category = new Category() ;
				subNode = subNodes.GetSubNode( i ) ;
				category.setId( subNode.GetValue( "search_condition" ) ) ;
				category.setName( subNode.GetValue( "name" ) ) ;
				category.setParentId( subNode.GetValue( "parent_id" ) ) ;
				category.setType(subNode.GetValue("type")) ;
				categories.add( category ) ;
			}
		}
	}

}
