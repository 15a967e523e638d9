/*
 * Checks how SharedSettings layers shared topology, topology, local and system-property values
 * into properties and servers, and how ${...} references resolve. It also checks the helpers for
 * shared services, offerings, component files, single-key reloads, DB-server migration and events.
 * Each test selects a ConfigFS through TestConfigFS.use, which sets system properties and reloads
 * the singleton. clearMode removes MODE_KEY after each test, because one test sets it and later
 * reloads would otherwise pick it up.
 */
package com.ibm.config.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.bss.json.JSONObject;

public class SharedSettingsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearMode() {
		System.clearProperty(SharedSettings.MODE_KEY);
	}

	@Test
	public void topologyAndProperties() {
		SharedSettings settings = TestConfigFS.use(TestConfigFS.SAMPLE);
		// use() sets the data FS to java.io.tmpdir, so getDataFS and the DATA_FS_PROPERTY property
		// are both expected to echo it.
		String dataFS = System.getProperty("java.io.tmpdir");
		assertEquals("https://apps.dev.example.com/help", settings.getProperty("help_url"));
		assertEquals("was.example.com", settings.getServer("was_be"));
		assertEquals("Example Cloud", settings.getProductName());
		assertEquals("https://forms.example.com/forms/support", settings.getSupportFormEn());
		// use() clears MODE_KEY, so test mode here must come from the sample files.
		assertTrue(settings.isTestMode());
		assertFalse(settings.getIsDRPrimary());
		assertEquals("/var/local/example", settings.getLocalFS());
		assertEquals("config", settings.getConfigFS());
		assertEquals(dataFS, settings.getDataFS());
		assertEquals(dataFS, settings.getProperty(SharedSettings.DATA_FS_PROPERTY));
		assertEquals("dev", settings.getTopologyName());
		// The sample holds no unresolved ${...} references; the count is read statically, not from
		// the instance.
		assertEquals(0, SharedSettings.getNumMissingProps());
		assertNull(settings.getProperty("nosuch"));

		// getProductName reflects testSetProperty at once, so it reads the property on each call.
		settings.testSetProperty("product_name", "Test Cloud");
		assertEquals("Test Cloud", settings.getProductName());
	}

	@Test
	public void sharedTopologyThenTopologyThenLocalThenApolloMode() throws Exception {
		File dir = tmp.getRoot();
		// Worked layering: a exists only in shared and stays shared; b is overridden by the
		// topology; c is overridden by local; ref is ${prop.c} and yields local, so references
		// resolve after every layer is merged.
		TestConfigFS.write(dir, "topology-shared.json", "{'server':{'db':'shared'},'prop':{'a':'shared','b':'shared','c':'shared','mode':'p',"
				+ "'ref':'${prop.c}','lost':'${prop.nosuch}','lostComp':'${nosuch.key}'}}");
		TestConfigFS.write(dir, "topology-dev.json", "{'server':{'web':'topo'},'prop':{'b':'topo','c':'topo'}}");
		TestConfigFS.write(dir, "local.json", "{'prop':{'c':'local','mode':'d'}}");
		SharedSettings settings = TestConfigFS.use(dir.getPath());
		assertEquals("shared", settings.getProperty("a"));
		assertEquals("topo", settings.getProperty("b"));
		assertEquals("local", settings.getProperty("c"));
		assertEquals("local", settings.getProperty("ref"));
		assertEquals("shared", settings.getServer("db"));
		assertEquals("topo", settings.getServer("web"));
		// The mode d from local.json beats the shared p.
		assertEquals("d", settings.getProperty("mode"));

		// A mode set as a system property outranks the file value d once the settings are
		// reloaded.
		System.setProperty(SharedSettings.MODE_KEY, "t");
		settings = SharedSettings.reloadInstance();
		assertTrue(settings.isTestMode());
		// An unresolvable reference stays as literal text; lost and lostComp are the two counted
		// misses.
		assertEquals("${prop.nosuch}", settings.getProperty("lost"));
		assertEquals(2, SharedSettings.getNumMissingProps());
		// This folder has no offerings data, so allOfferings gives null.
		assertNull(settings.allOfferings());
	}

	@Test
	public void sharedServices() {
		SharedSettings settings = TestConfigFS.use(TestConfigFS.SAMPLE);
		// Each shared-service URL below is this base plus the service path, and the per-app
		// helpers append the app name as the last segment.
		String php = "https://apps.dev.example.com";
		assertEquals(php + "/footer", settings.findSharedService(SharedServices.FOOTER).optString("url"));
		assertNull(settings.findSharedService("nosuch"));
		assertEquals(php + "/dojo", settings.getSharedServiceURL(SharedServices.DOJO));
		assertNull(settings.getSharedServiceProperty(SharedServices.DOJO, "nosuch"));
		assertEquals(2, settings.getSharedServiceArray(SharedServices.DOJO, "modules").length());
		assertEquals(php + "/navbar/files", settings.getNavBarURL("files"));
		assertEquals(php + "/servicesbar/files", settings.getServicesBarURL("files"));
		assertEquals(php + "/footer/files", settings.getFooterURL("files"));
		// The locale is appended as the footerLocale query parameter.
		assertEquals(php + "/footer/files?footerLocale=de_DE", settings.getFooterURL("files", "de_DE"));
		assertEquals(php + "/webfront/footer", settings.getWebfrontFooterURL());
		assertEquals(php + "/extensions/content/share", settings.getContentExtensionURL("share"));
		assertEquals(php + "/extensions/action/share", settings.getActionExtensionURL("share"));
		assertEquals("1.0", settings.getComponentVersion("shared-config"));
		assertNull(settings.getComponentVersion("nosuch"));
		// Worked case: pt_BR becomes lang=PT-BR, upper-cased and joined with a hyphen.
		assertEquals(php + "/meetings/check?lang=PT-BR", settings.getSystemCheckURL("pt_BR"));
		assertTrue(settings.allSharedServices().has(SharedServices.VERSIONING));

		// After the footer url is overridden, getFooterURL builds from the new base, so URLs are
		// not cached per app.
		settings.testSetProperty(SharedServices.FOOTER, "url", "https://footer.test");
		assertEquals("https://footer.test/files", settings.getFooterURL("files"));
	}

	@Test
	public void offerings() throws Exception {
		SharedSettings settings = TestConfigFS.use(TestConfigFS.SAMPLE);
		assertEquals(2, settings.allOfferings().length());
		assertEquals("https://apps.dev.example.com/files", settings.allBusinessServices().getJSONObject(0).getString("url"));
	}

	@Test
	public void componentConfigFiles() throws Exception {
		SharedSettings settings = TestConfigFS.use(TestConfigFS.SAMPLE);
		// Reads config/example/settings.json; home comes back as a full URL on the sample base.
		JSONObject component = settings.loadComponentConfig("example", "settings.json");
		assertEquals("https://apps.dev.example.com/home", component.getString("home"));
		// The same file read directly by a path relative to the working directory.
		assertEquals("Example Cloud", settings.loadFromFile(new File("config/example/settings.json")).getString("title"));
		assertEquals("Meetings", settings.loadArrayFromFile(new File("config/business-services.json")).getJSONObject(1).getString("name"));
		// The component file is written to a temporary file with the given suffix, pretty-printed
		// with a space after each colon.
		File transformed = settings.transformToTempFile("example", "settings.json", ".json");
		assertTrue(Files.readString(transformed.toPath()).contains("\"title\": \"Example Cloud\""));
	}

	@Test
	public void reloadPicksUpChangedFiles() throws Exception {
		File dir = tmp.getRoot();
		TestConfigFS.write(dir, "topology-dev.json", "{'server':{'web':'old'},'prop':{'color':'red'}}");
		SharedSettings settings = TestConfigFS.use(dir.getPath());
		// The file is rewritten after loading, so the first read still shows red; reloadProperty
		// and reloadServerProp each reread one key and return false for an unknown one.
		TestConfigFS.write(dir, "topology-dev.json", "{'server':{'web':'new'},'prop':{'color':'blue'}}");
		assertEquals("red", settings.getProperty("color"));
		assertTrue(settings.reloadProperty("color"));
		assertEquals("blue", settings.getProperty("color"));
		assertTrue(settings.reloadServerProp("web"));
		assertEquals("new", settings.getServer("web"));
		assertFalse(settings.reloadProperty("nosuch"));
		assertFalse(settings.reloadServerProp("nosuch"));
	}

	@Test
	public void dbServersMigratedToLocalJson() throws Exception {
		File dir = tmp.getRoot();
		TestConfigFS.write(dir, "topology-dev.json", "{'server':{},'prop':{}}");
		// A db_servers.json entry is moved into a new LOCAL_FILE and becomes server db2 plus the
		// dev_prefix, db2_user and db2_password properties.
		TestConfigFS.write(dir, "db_servers.json", "{'db2':{'server':'db2.example.com','devPrefix':'x_','user':'app','password':'secret'}}");
		SharedSettings settings = TestConfigFS.use(dir.getPath());
		assertTrue(new File(dir, SharedSettings.LOCAL_FILE).exists());
		assertEquals("db2.example.com", settings.getServer("db2"));
		assertEquals("x_", settings.getProperty("dev_prefix"));
		assertEquals("app", settings.getProperty("db2_user"));
		assertEquals("secret", settings.getProperty("db2_password"));
	}

	@Test
	public void eventDetails() throws Exception {
		SharedSettings settings = TestConfigFS.use(TestConfigFS.SAMPLE);
		assertEquals("security", settings.getEventDetails("user.login").getString("category"));
		// An unknown event gives null.
		assertNull(settings.getEventDetails("nosuch"));
	}
}
