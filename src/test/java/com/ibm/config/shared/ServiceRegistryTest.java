/*
 * Checks ServiceRegistry against the sample ConfigFS, both the listing printed by main and the
 * per-service lookups with their fallbacks for unknown ids. useSample runs before each test, so
 * the settings point at the sample directory whatever an earlier test selected.
 */
package com.ibm.config.shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

public class ServiceRegistryTest {

	@Before
	public void useSample() {
		TestConfigFS.use(TestConfigFS.SAMPLE);
	}

	@Test
	public void mainListsServicesWithUrlSortedAndResolved() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The replacement stream autoflushes, and the finally block restores System.out even if
		// main throws, so later tests still print to the console.
		System.setOut(new PrintStream(out, true));
		try {
			ServiceRegistry.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// Two lines per service, ids sorted, each URL after its id, ending in a line separator;
		// bh_help has a banner app but is not listed, so only services with a URL appear.
		assertEquals(String.join(System.lineSeparator(),
				"Service Id :bh_communities", "Service URL :https://was.example.com:9080/communities",
				"Service Id :bh_dashboard", "Service URL :https://apps.dev.example.com/dashboard",
				"Service Id :bh_files", "Service URL :https://apps.dev.example.com/files", ""), out.toString());
	}

	@Test
	public void lookUpsAndFallBacks() throws Exception {
		ServiceRegistry registry = ServiceRegistry.getInstance();
		assertEquals("https://apps.dev.example.com/files", registry.getServiceURL("bh_files"));
		assertEquals("https://apps.dev.example.com/files/banner", registry.getServiceBannerURL("bh_files"));
		assertEquals("Files", registry.getServiceName("bh_files"));
		assertEquals("Help", registry.getServiceAttribute("bh_help", ServiceRegistry.BANNER_APP));
		assertArrayEquals(new String[] { "bh_communities", "bh_dashboard", "bh_files" }, registry.listServiceIds());
		assertArrayEquals(new String[] { "https://was.example.com:9080/communities",
				"https://apps.dev.example.com/dashboard", "https://apps.dev.example.com/files" }, registry.listServiceURLS());
		assertArrayEquals(new String[] { "Communities", "Dashboard", "Files" }, registry.listServiceNames());

		// Unknown ids fall back differently per method: an empty URL, an explanatory message as
		// the banner URL, and the id itself as the name.
		assertEquals("", registry.getServiceURL("nosuch"));
		assertEquals("nosuch not defined in ServiceRegistry.json", registry.getServiceBannerURL("nosuch"));
		assertEquals("nosuch", registry.getServiceName("nosuch"));
	}
}
