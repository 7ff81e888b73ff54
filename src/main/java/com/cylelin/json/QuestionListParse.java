/*
 * Parses a paged list of question-and-answer entries under "data.comments" into the public
 * questions list, together with the page counters.
 */
package com.cylelin.json;

import com.cylelin.bean.Question;
import com.cylelin.tools.CXJsonNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListParse extends BaseParse {

	private CXJsonNode json, subNode, commentNode, commentNodes;
	public int page_count, current_page, record_count;
	private Question question;
	public List<Question> questions;

	@Override
	public void parseJson(String data) throws JSONException {
		json = new CXJsonNode(new JSONObject(data));
		statusCode = json.GetNumber("statusCode");
		description = json.GetValue("description");
		// Only statusCode and description are read, so isSuccessful and userId keep their earlier
		// values. On any other status, or when data is missing, questions and the counters also
		// keep their previous values.
		if (statusCode == 200) {
			subNode = json.GetSubNode("data");
			if (subNode != null) {
				page_count = subNode.GetNumber("page_count");
				current_page = subNode.GetNumber("current_page");
				record_count = subNode.GetNumber("record_count");
				commentNodes = subNode.getArray("comments");
				questions = new ArrayList<Question>();
				for (int i = 0; i < commentNodes.GetArrayLength(); i++) {
					question = new Question();
					commentNode = commentNodes.GetSubNode(i);
					// The JSON keys differ from the setters: "name" goes to userName, "date" to
					// time and "question" to ask.
					question.setUserName(commentNode.GetValue("name"));
					question.setTime(commentNode.GetValue("date"));
					question.setAsk(commentNode.GetValue("question"));
					question.setAnswer(commentNode.GetValue("answer"));
					questions.add(question);
				}
			}
		}
	}

}
