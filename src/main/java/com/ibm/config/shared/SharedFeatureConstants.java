/*
 * Feature names in camelCase, plus one property key, held as public static final strings.
 */
package com.ibm.config.shared;

public class SharedFeatureConstants {

	public static final String FEATURE_SBS_BUY_SERVICE = "sbsBuyService";
	public static final String FEATURE_SBS_UPGRADE_SERVICE = "sbsUpgradeService";
	public static final String FEATURE_SBS_SUPPORT = "sbsSupport";
	public static final String FEATURE_SBS_MARKET_PLACE = "sbsMarketPlace";
	/**
	 * This property key uses snake_case, unlike the camelCase feature names above.
	 */
	public static final String PROP_HAS_SEPARATE_SUPPORT_PART = "has_separate_support_part";

}
