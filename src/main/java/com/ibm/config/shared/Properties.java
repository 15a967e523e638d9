/*
 * String keys for configuration properties, grouped by concern: clustering, database credentials,
 * tokens, cookies, run mode and database names.
 */
package com.ibm.config.shared;

public interface Properties {

	String CLUSTERED = "clustered";

	String DEV_PREFIX = "dev_prefix";

	String DB2_APP_USER = "db2_app_user";
	String DB2_APP_USERPW = "db2_app_userpw";

	String DB2_DEP_USER = "db2_dep_user";
	String DB2_DEP_USERPW = "db2_dep_userpw";

	/**
	 * These carry the same strings as DB2_APP_USER and DB2_APP_USERPW, so either name looks up the
	 * same property.
	 */
	String DB2_USER = "db2_app_user";
	String DB2_PASSWORD = "db2_app_userpw";

	String S2S_TOKEN = "s2stoken";
	
	String COOKIE_SALT = "cookie_salt";
	String COOKIE_EXPIRED_AFTER = "cookie_expired_after";

	/**
	 * The value stored under this key is compared with the one-letter codes below.
	 */
	String MODE = "mode";
	String MODE_TEST = "t";
	String MODE_DEV = "d";
	String MODE_PROD = "p";

	String DB_COMMONS = "db_commons";
	String DB_FILER = "db_filer";
	String DB_ACTIVITIES = "db_activities";
	String DB_FORMS = "db_forms";
	String DB_MEETINGS = "db_meetings";
	String WDP_BSS = "wdp_bss";
}
