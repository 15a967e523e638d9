/*
 * Stand-in for the maker's JSON library (com.ibm.bss.json), which can't be had here.
 * Creates the empty objects and arrays the project fills or parses into.
 */
package com.ibm.bss.json.factory;

import com.ibm.bss.json.JSONArray;
import com.ibm.bss.json.JSONObject;

public class JSONFactory {

	public static JSONObject createJSONObject() {
		return new JSONObject();
	}

	public static JSONArray createJSONArray() {
		return new JSONArray();
	}
}
