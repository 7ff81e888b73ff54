package com.cylelin.tools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON object or array node. A missing node or value gives null (numbers 0, bool false); numbers
 * read by GetValue come back as text.
 */
public class CXJsonNode {
	private JSONObject object;
	private JSONArray array;

	public CXJsonNode(JSONObject object) {
		this.object = object;
	}

	CXJsonNode(JSONArray array) {
		this.array = array;
	}

	private Object get(String key) {
		return object == null ? null : object.opt(key);
	}

	private Object get(int i) {
		return array == null ? null : array.opt(i);
	}

	private static String text(Object value) {
		// JSON null counts as missing, so GetValue returns null rather than the text "null".
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}

	private static CXJsonNode node(Object value) {
		// Only objects make a node, so an array or scalar gives null; use getArray for arrays.
		return value instanceof JSONObject ? new CXJsonNode((JSONObject) value) : null;
	}

	public String GetValue(String key) {
		return text(get(key));
	}

	public String GetValue(int i) {
		return text(get(i));
	}

	public int GetNumber(String key) {
		// optInt also converts numeric text. A missing or unconvertible value gives 0.
		return object == null ? 0 : object.optInt(key);
	}

	public double GetDouble(String key) {
		return object == null ? 0 : object.optDouble(key, 0);
	}

	public boolean GetBool(String key) {
		return object != null && object.optBoolean(key);
	}

	public CXJsonNode GetSubNode(String key) {
		return node(get(key));
	}

	public CXJsonNode GetSubNode(int i) {
		return node(get(i));
	}

	public CXJsonNode getArray(String key) {
		Object value = get(key);
		return value instanceof JSONArray ? new CXJsonNode((JSONArray) value) : null;
	}

	public int GetArrayLength() {
		// Returns 0 for an object node, so a loop over it does nothing.
		return array == null ? 0 : array.length();
	}
}
