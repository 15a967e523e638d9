package com.ibm.config.shared;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Points the settings at a ConfigFS the way a deployment does, through system properties.
 */
public class TestConfigFS {

	public static final String SAMPLE = "config";

	public static SharedSettings use(String configFS) {
		// The topology is always dev, so tests write topology-dev.json.
		System.setProperty(SharedSettings.CONFIG_FS_KEY, configFS);
		System.setProperty(SharedSettings.TOPOLOGY_KEY, "dev");
		System.setProperty(SharedSettings.DATA_FS_KEY, System.getProperty("java.io.tmpdir"));
		// Cleared so a mode from an earlier test does not carry into this load.
		System.clearProperty(SharedSettings.MODE_KEY);
		return SharedSettings.reloadInstance();
	}

	/** Writes a file under dir; single quotes in the text stand for double ones. */
	public static void write(File dir, String path, String text) throws IOException {
		File file = new File(dir, path);
		// Creates the nested folders that paths like features/test/scx/shared need. Every single
		// quote is replaced, so a text cannot hold an apostrophe.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text.replace('\'', '"'));
	}
}
