/*
 * Stand-in for the maker's JSON library (com.ibm.bss.json), which can't be had here.
 * A checked exception, thrown where the library's parsing and lookups fail.
 */
package com.ibm.bss.json;

public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
