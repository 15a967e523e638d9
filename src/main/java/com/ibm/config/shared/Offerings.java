/*
 * Lowercase string keys, one per offering, kept as interface fields, which are implicitly public
 * static final.
 */
package com.ibm.config.shared;

public interface Offerings {
	String DASHBOARD = "dashboard";
	String FILER = "filer";
	String CONTACTS = "contacts";
	String ANALYZR = "analyzr";
	String COMMUNITIES = "communities";
	String ACTIVITIES = "activities";
	String MEETINGS = "meetings";
	String FILES = "files";
}
