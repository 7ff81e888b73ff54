/*
 * Parses a paged favorites response into Favorite objects. Status fields are read first; then, on
 * status 200, the path data → productlist supplies paging counters and a product array. Each
 * product becomes a Favorite with a two-decimal price string.
 */
package com.cylelin.json;

import com.cylelin.bean.Favorite;
import com.cylelin.tools.CXJsonNode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteParse extends BaseParse {
	private CXJsonNode json , subNode , productListNode , productNode , productNodes ;
	/**
	 * Created on the first parse and reused on later calls.
	 */
	private DecimalFormat format ;
	public int pageCount , currentPage , recordCount , pageSize ;
	public List< Favorite > favorites ;
	private Favorite favorite ;
	@Override
	public void parseJson( String data ) throws JSONException {
		if( format == null )
			format = new DecimalFormat( "#0.00" ) ;
		json = new CXJsonNode( new JSONObject( data ) ) ;
		isSuccessful = json.GetBool( "isSuccessful" ) ;
		statusCode = json.GetNumber("statusCode");
		description = json.GetValue("description");
		userId = json.GetValue( "userId" ) ;
		if( statusCode == 200 ){
			subNode = json.GetSubNode( "data" ) ;
			// Each missing level ends parsing early. Fields not yet reached keep their values from
			// any earlier call, so favorites may still be the list from a previous response.
			if( subNode == null )
				return ;
			productListNode = subNode.GetSubNode( "productlist" ) ;
			if( productListNode == null )
				return ;
			pageCount = productListNode.GetNumber( "pagecount" ) ;
			currentPage = productListNode.GetNumber( "curpage" ) ;
			recordCount = productListNode.GetNumber( "recordcount" ) ;
			pageSize = productListNode.GetNumber( "pagesize" ) ;
			productNodes = productListNode.getArray( "product" ) ;
			if( productNodes == null )
				return ;
			favorites = new ArrayList< Favorite >() ;
			for( int i = 0 ; i < productNodes.GetArrayLength() ; i ++ ){
				productNode = productNodes.GetSubNode( i ) ;
				// A null element stops the loop, leaving favorites holding only the products
				// before it.
				if( productNode == null )
					return ;
				favorite = new Favorite() ;
				favorite.setData( productNode.GetValue( "date" ) ) ;
				favorite.setImgUrl( productNode.GetValue( "imgUrl" ) ) ;
				favorite.setItemcode( productNode.GetValue( "itemcode" ) ) ;
				favorite.setName( productNode.GetValue( "name" ) ) ;
				// The pattern #0.00 gives two decimals and no grouping, e.g. 5 becomes "5.00" and
				// 1234.5 becomes "1234.50".
				favorite.setPrice( format.format( productNode.GetDouble( "price" ) ) ) ;
				favorites.add( favorite ) ;
			}
		}
	}

}
