/*
 * Parses a paged comment response. The common status fields are read first. On status 200 the data
 * object supplies page counters and a comments array, which becomes a fresh list of Comment
 * objects.
 */
package com.cylelin.json;

import com.cylelin.bean.Comment;
import com.cylelin.tools.CXJsonNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentParse extends BaseParse {
	private CXJsonNode json , subNode , commentNode , commentNodes ;
	private Comment comment ;
	/**
	 * Paging counters from the last successful call; they keep their earlier values when the
	 * status is not 200.
	 */
	public int page_count , current_page , record_count ;
	public List< Comment > comments ;
	
	@Override
	public void parseJson( String data ) throws JSONException {
		json = new CXJsonNode( new JSONObject( data ) ) ;
		statusCode = json.GetNumber("statusCode");
		description = json.GetValue("description");
		isSuccessful = json.GetBool("isSuccessful");
		userId = json.GetValue( "userId" ) ;
		if(statusCode == 200 ){
			subNode = json.GetSubNode("data") ;
			page_count = subNode.GetNumber("page_count") ;
			current_page = subNode.GetNumber("current_page") ;
			record_count = subNode.GetNumber("record_count") ;
			commentNodes = subNode.getArray("comments") ;
			comments = new ArrayList<Comment>() ;
			for(int i= 0 ; i < commentNodes.GetArrayLength() ; i ++ ){
				comment = new Comment() ;
				commentNode = commentNodes.GetSubNode( i ) ;
				comment.setContent( commentNode.GetValue("content") ) ;
				comment.setDate( commentNode.GetValue("date") ) ;
				comment.setName( commentNode.GetValue("name") ) ;
				// star is read as a double rather than a string, unlike the other comment fields.
				comment.setStar( commentNode.GetDouble("star") ) ;
				comment.setTitle( commentNode.GetValue( "title" ) ) ;
				comments.add( comment ) ;
			}
		}
	}

}
