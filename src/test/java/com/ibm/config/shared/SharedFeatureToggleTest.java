/*
 * Checks SharedFeatureToggle's enabled flags and URLs against the sample ConfigFS, both globally
 * and for a vendor. FeatureToggle is reloaded before SharedFeatureToggle, so the shared toggle is
 * built after the feature data for the current settings.
 */
package com.ibm.config.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.config.featuretoggle.FeatureToggle;

public class SharedFeatureToggleTest {

	@Test
	public void sharedFeaturesWithUrlForEnvironment() throws Exception {
		TestConfigFS.use(TestConfigFS.SAMPLE);
		FeatureToggle.reloadInstance();
		SharedFeatureToggle toggle = SharedFeatureToggle.reloadInstance();
		String support = SharedFeatureConstants.FEATURE_SBS_SUPPORT;
		String market = SharedFeatureConstants.FEATURE_SBS_MARKET_PLACE;

		assertEquals(3, toggle.getFeatureMap().size());
		assertTrue(toggle.isFeatureEnabled(support));
		assertTrue(toggle.isFeatureEnabled(toggle.getFeature(support)));
		assertFalse(toggle.isFeatureEnabled(market));
		// An unknown feature reads as disabled rather than throwing.
		assertFalse(toggle.isFeatureEnabled("nosuch"));
		assertTrue(toggle.isFeatureEnabled(market, "acme"));
		assertFalse(toggle.isFeatureEnabled(SharedFeatureConstants.FEATURE_SBS_BUY_SERVICE, "acme"));
		assertEquals(3, toggle.getVendorFeatureMap("acme").size());

		assertEquals("https://support.dev.example.com", toggle.getUrl(support));
		// getUrl returns the support URL even though the feature has no urls object; a feature
		// with no URL at all, like the marketplace, gives null.
		assertNull(toggle.getFeature(support).optJSONObject("urls"));
		assertEquals("https://support.dev.example.com", toggle.getUrl(support, "acme"));
		assertEquals("https://support.dev.example.com", toggle.getVendorFeature(support, "acme").optString("url"));
		assertNull(toggle.getUrl(market));
	}
}
