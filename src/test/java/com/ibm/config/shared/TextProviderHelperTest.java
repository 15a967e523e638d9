/*
 * Checks how TextProviderHelper finds bundles: in the ConfigFS by bundle name and locale, on the
 * class path, and in an extra directory, falling back from full locale to language to the default
 * file. getBundleAndLocale joins the bundle name directly to the locale, so messages with fr_FR
 * gives messagesfr_FR.
 */
package com.ibm.config.shared;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextProviderHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void localizedTextFromConfigFS() throws Exception {
		SharedSettings settings = TestConfigFS.use(TestConfigFS.SAMPLE);
		TextProviderHelper text = settings.getTextProviderHelper("messages", Locale.FRANCE);
		// The argument fills the placeholder in the welcome text, and a missing key returns the
		// key itself.
		assertEquals("Bienvenue sur Example Cloud", text.getText("welcome", new String[] { "Example Cloud" }));
		assertEquals("Se d\u00e9connecter", text.getText("signout"));
		assertEquals("nosuch", text.getText("nosuch"));
		assertEquals("messagesfr_FR", text.getBundleAndLocale());
	}

	@Test
	public void classPathBundleKnowsItsBundleAndLocale() {
		// Built from a bundle name alone, the helper uses Locale.getDefault(), so the expected
		// string depends on the JVM's default locale.
		TextProviderHelper text = new TextProviderHelper("classpathtext");
		assertEquals("class path", text.getText("greeting"));
		assertEquals("classpathtext" + Locale.getDefault(), text.getBundleAndLocale());
	}

	@Test
	public void fallsBackFromLocaleToLanguageToDefault() throws Exception {
		File dir = tmp.getRoot();
		TestConfigFS.write(dir, "fallback.properties", "greeting=default");
		TestConfigFS.write(dir, "fallback_fr.properties", "greeting=language");
		TestConfigFS.write(dir, "fallback_fr_CA.properties", "greeting=locale");
		SharedSettings settings = TestConfigFS.use(dir.getPath());
		assertEquals("locale", settings.getTextProviderHelper("fallback", Locale.CANADA_FRENCH).getText("greeting"));
		// Passing fallback.properties still finds fallback_fr.properties, so a trailing
		// .properties is dropped; fr_FR has no file of its own and falls back to fr.
		assertEquals("language", settings.getTextProviderHelper("fallback.properties", Locale.FRANCE).getText("greeting"));
		// de_DE matches neither locale file, so the default bundle answers.
		assertEquals("default", settings.getTextProviderHelper("fallback", Locale.GERMANY).getText("greeting"));
	}

	@Test
	public void directoryBundleElseConfigFSDefault() throws Exception {
		File dir = tmp.newFolder("configfs");
		File bundles = tmp.newFolder("bundles");
		TestConfigFS.write(dir, "dirbundle.properties", "greeting=default");
		TestConfigFS.write(bundles, "dirbundle_it_IT.properties", "greeting=directory");
		SharedSettings settings = TestConfigFS.use(dir.getPath());
		TextProviderHelper italian = settings.getTextProviderHelper("dirbundle", Locale.ITALY, bundles.getPath());
		assertEquals("directory", italian.getText("greeting"));
		assertEquals("dirbundleit_IT", italian.getBundleAndLocale());
		// For ja_JP nothing in the bundles directory matches, so the default file from the
		// ConfigFS answers.
		assertEquals("default", settings.getTextProviderHelper("dirbundle", Locale.JAPAN, bundles.getPath()).getText("greeting"));
	}
}
