/*
 * Checks how FeatureToggle merges feature definitions from the ConfigFS, both globally and for a
 * vendor, and how its lookups treat unknown names, empty names and missing folders. Each test
 * first selects a ConfigFS through TestConfigFS.use and only then calls
 * FeatureToggle.reloadInstance, so the toggle is built from the settings just chosen.
 */
package com.ibm.config.featuretoggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.bss.json.JSONObject;
import com.ibm.config.shared.SharedSettings;
import com.ibm.config.shared.TestConfigFS;

public class FeatureToggleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Feature folder passed to every lookup; the scx test writes its file under
	 * features/test/scx/shared/, so this name is resolved below a features tree.
	 */
	private static final String DIR = "shared/";

	/**
	 * A feature with no enabled property counts as on, so each assertFalse below passes only where
	 * the merged JSON holds enabled false.
	 */
	private static boolean enabled(JSONObject feature) {
		return feature.optBoolean(FeatureConstants.FEATURE_PROP_ENABLED, true);
	}

	@Test
	public void featuresMergedWithTopologyThenVendor() throws Exception {
		TestConfigFS.use(TestConfigFS.SAMPLE);
		FeatureToggle toggle = FeatureToggle.reloadInstance();

		Map<String, JSONObject> features = toggle.getFeaturesJson(DIR);
		assertEquals(3, features.size());
		assertFalse(enabled(features.get("sbsBuyService")));
		assertFalse(enabled(features.get("sbsMarketPlace")));
		// Expects the merged sbsSupport entry to keep its nested urls object, here with the key d.
		assertTrue(features.get("sbsSupport").optJSONObject(FeatureConstants.FEATURE_PROP_URLS).has("d"));
		// The same merged answer is checked through the map, the whole-object and the
		// single-feature accessors, so all three must agree.
		assertFalse(enabled(toggle.getFeaturesAsJSON(DIR).getJSONObject("sbsBuyService")));
		assertFalse(enabled(toggle.getFeatureJson(DIR, "sbsBuyService")));
		// An unknown name gives null, whereas an empty name throws (see
		// refusesEmptyNameAndMissingFolder).
		assertNull(toggle.getFeatureJson(DIR, "nosuch"));

		// the topology file wins over the vendor file; the vendor file over features.json
		assertFalse(enabled(toggle.getFeaturesJson(DIR, "acme").get("sbsBuyService")));
		// Worked case: sbsMarketPlace is disabled without a vendor but enabled with one, so the
		// vendor value replaces the global one, while sbsBuyService stays disabled.
		assertTrue(enabled(toggle.getFeaturesJson(DIR, "acme").get("sbsMarketPlace")));
		assertFalse(enabled(toggle.getFeaturesAsJSON(DIR, "acme").getJSONObject("sbsBuyService")));
		assertFalse(enabled(toggle.getFeatureJson(DIR, "sbsBuyService", "acme")));
		assertTrue(enabled(toggle.getFeatureJson(DIR, "sbsMarketPlace", "acme")));
		// An unknown folder yields an empty map, while a null folder throws.
		assertTrue(toggle.getFeaturesJson("nosuch/").isEmpty());
	}

	@Test
	public void testAndScxFolders() throws Exception {
		File dir = tmp.getRoot();
		// A minimal ConfigFS: an empty topology plus one features file under the test/scx
		// subfolder.
		TestConfigFS.write(dir, "topology-dev.json", "{'server':{},'prop':{}}");
		TestConfigFS.write(dir, "features/test/scx/shared/features.json", "{'Features':[{'name':'scxOnly','enabled':true}]}");
		SharedSettings settings = TestConfigFS.use(dir.getPath());
		// The test expects that, with junit_test true and bss_is_identity_provider false, the
		// reloaded toggle reads the test/scx folder; both must be set before reloadInstance.
		settings.testSetProperty("junit_test", "true");
		settings.testSetProperty("bss_is_identity_provider", "false");
		assertTrue(FeatureToggle.reloadInstance().getFeaturesJson(DIR).containsKey("scxOnly"));
	}

	@Test
	public void refusesEmptyNameAndMissingFolder() throws Exception {
		TestConfigFS.use(TestConfigFS.SAMPLE);
		FeatureToggle toggle = FeatureToggle.reloadInstance();
		try {
			toggle.getFeatureJson(DIR, "");
			fail("empty feature name accepted");
		} catch (FeatureToggleException e) {
			// The message is matched exactly, so rewording it in FeatureToggle breaks this test.
			assertEquals("featureName is required", e.getMessage());
		}
		try {
			toggle.getFeaturesJson(null);
			fail("null feature folder accepted");
		} catch (FeatureToggleException e) {
			// expected
		}
	}
}
