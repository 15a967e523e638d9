/*
 * Stand-in for the maker's JSON library (com.ibm.bss.json), which can't be had here.
 * Only the members this project calls; parsing and storage are handed on to org.json.
 */
package com.ibm.bss.json;

public class JSONArray {

	final org.json.JSONArray json;

	public JSONArray() {
		this(new org.json.JSONArray());
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public JSONArray parse(String text) throws JSONException {
		try {
			return new JSONArray(new org.json.JSONArray(text));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public int length() {
		return json.length();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONObject optJSONObject(int index) {
		org.json.JSONObject value = json.optJSONObject(index);
		return value == null ? null : new JSONObject(value);
	}

	@Override
	public String toString() {
		return json.toString();
	}

	public String toString(int indentFactor) throws JSONException {
		try {
			return json.toString(indentFactor);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}
}
