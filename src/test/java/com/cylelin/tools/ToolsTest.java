/*
 * Checks the result codes of Tools.requestToParse against the stub server. It uses a small parser
 * that records the reply's statusCode and reads data only on 200. It covers an unknown method, an
 * HTTP error status, a refused connection and a parser that throws.
 */
package com.cylelin.tools;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.cylelin.json.BaseParse;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** reads the envelope, and data only on status 200, as the app's parsers do */
	static class VersionParse extends BaseParse {
		String result;

		@Override
		public void parseJson(String json) throws JSONException {
			JSONObject o = new JSONObject(json);
			// The status is stored before data is checked, so an error envelope without data still
			// leaves its code readable through getStatusCode.
			statusCode = o.getInt("statusCode");
			if (statusCode == 200)
				result = o.getJSONObject("data").getString("result");
		}
	}

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	private ArrayList<BasicNameValuePair> post(String method) {
		ArrayList<BasicNameValuePair> post = Tools.getPostData(context);
		// The stub picks its handler from the method field, and sys.version.get compares
		// client_ver with its versions.
		post.add(new BasicNameValuePair("method", method));
		post.add(new BasicNameValuePair("client_ver", "1.1.2"));
		return post;
	}

	@Test
	public void errorStatusesAndFailures() {
		VersionParse parser = new VersionParse();
		// The stub answers an unknown method with HTTP 200 and an envelope whose statusCode is
		// 404, so the request counts as done (1) and only the parser sees the 404.
		assertEquals(1, Tools.requestToParse(context, "", post("no.such.method"), parser, false, null));
		assertEquals(404, parser.getStatusCode());
		// HTTP error status, refused connection, parser failure
		assertEquals(2, Tools.requestToParse(context, StubServer.BASE + "/none", post("sys.version.get"), parser, false, null));
		assertEquals(2, Tools.requestToParse(context, "http://127.0.0.1:1/api", post("sys.version.get"), parser, false, null));
		// The parser's unchecked exception comes back as 3 and is not thrown out of
		// requestToParse.
		assertEquals(3, Tools.requestToParse(context, null, post("sys.version.get"), new BaseParse() {
			@Override
			public void parseJson(String json) {
				throw new NullPointerException();
			}
		}, false, null));
	}
}
