/*
 * String keys naming feature entry properties ("url", "urls", "enabled") and an environment-type
 * setting name.
 */
package com.ibm.config.featuretoggle;

public class FeatureConstants {

	public static final String FEATURE_PROP_URL = "url";
	public static final String FEATURE_PROP_URLS = "urls";
	
	public static final String FEATURE_PROP_ENABLED = "enabled";
	public static final String PROP_ENV_TYPE = "scx_wi_env_type";
	
}
