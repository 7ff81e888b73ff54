/*
 * Turns a brand-list response into Brand objects. parseJson reads the common status fields, then,
 * only on status 200, walks the outer data array and each element's brands array. It flattens
 * every brand into the single brands list.
 */
package com.cylelin.json;

import com.cylelin.bean.Brand;
import com.cylelin.tools.CXJsonNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandParse extends BaseParse {
	private CXJsonNode json , subNode , brandNode , subNodes , brandNodes ;
	public List< Brand > brands ;
	private Brand brand ;
	
	@Override
	public void parseJson( String data ) throws JSONException {
		
		System.out.println("json  ==  "+data);
		json = new CXJsonNode(new JSONObject(data));
		//提取 状态码
		statusCode = json.GetNumber("statusCode");
		//提取 boolean
		isSuccessful = json.GetBool("isSuccessful");
		//提取 描述 错误说明
		description = json.GetValue("description");
		//提取当前用户ID
		userId = json.GetValue( "userId" ) ;
		if(statusCode == 200){
			subNodes = json.getArray("data");
			if(subNodes != null ){
				// brands is replaced only when data is present; otherwise the list from an earlier
				// call remains. Groups without a brands array are skipped, so groups holding 3 and
				// 2 brands give five entries.
				brands = new ArrayList< Brand >( ) ;
				for(int i = 0 ; i < subNodes.GetArrayLength() ; i ++ ){
					subNode = subNodes.GetSubNode(i) ;
					brandNodes = subNode.getArray("brands") ;
					if(brandNodes == null )
						continue ;
					for( int j = 0 ; j < brandNodes.GetArrayLength() ; j ++ ){
						brand  = new Brand() ;
						brandNode = brandNodes.GetSubNode( j ) ;
						brand.setId( brandNode.GetValue( "blandid" ) ) ;
						brand.setUrl(brandNode.GetValue("blandurl")) ;
						brand.setName(brandNode.GetValue("brandname")) ;
						brands.add( brand ) ;
					}
				}
			}
		}
	}

}
