/*
 * Loads a ResourceBundle for a bundle name and locale and formats its messages with MessageFormat.
 * The constructors try the classpath first and, where given, fall back to .properties files read
 * from the SharedSettings config directory or from a caller-supplied directory. After a
 * constructor has set bundle, getText reads keys from it; the no-argument getText returns the key
 * itself when it is missing.
 */
package com.ibm.config.shared;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class TextProviderHelper {

	private ResourceBundle bundle;
	private String bundleName;
	private Locale locale;
	private static final String PROPERTIES_EXTENSION = ".properties";

	/**
	 * Uses the JVM default locale; a missing classpath bundle raises MissingResourceException to
	 * the caller.
	 */
	TextProviderHelper( String bundleName ) {
		this.bundleName = bundleName;
		this.locale = Locale.getDefault();
		bundle = ResourceBundle.getBundle( bundleName );
	}

	TextProviderHelper( String bundleName, Locale locale ) throws IOException, FileNotFoundException {
		try {
			this.bundleName = bundleName;
			this.locale = locale;
			this.bundle = ResourceBundle.getBundle( bundleName, locale );
		} catch ( MissingResourceException e ) {

			// Strips a trailing .properties so the suffix is not doubled when file names are built
			// below.
			if ( bundleName.endsWith( PROPERTIES_EXTENSION ) ) {

				bundleName = bundleName.substring( 0, bundleName.lastIndexOf(PROPERTIES_EXTENSION) );
			}

			SharedSettings settings = SharedSettings.getInstance();

			File configFs = new File( settings.getConfigFS() );

			String filePath = configFs.getAbsolutePath() + File.separator
					+ bundleName + "_" + locale + PROPERTIES_EXTENSION;

			if ( new File( filePath ).exists() ) {

				bundle = loadBundle( filePath );

			} else {

				// fall back to the language-only bundle, then to the default bundle
				if ( locale.toString().trim().length() == 5 ) {

					// A five-character locale such as en_US yields language en and the file
					// bundleName_en.properties.
					String language = locale.toString().trim().substring( 0, 2 );

					filePath = configFs.getAbsolutePath() + File.separator
							+ bundleName + "_" + language + PROPERTIES_EXTENSION;

					if( new File( filePath ).exists() ) {
						bundle = loadBundle( filePath );
					}

				}

				if ( bundle == null ) {

					filePath = configFs.getAbsolutePath() + File.separator
							+ bundleName + PROPERTIES_EXTENSION;
					// FileInputStream raises FileNotFoundException if this last candidate is
					// missing too.
					bundle = loadBundle( filePath );
				}

			}

		}
	}

	TextProviderHelper( String bundleName, Locale locale, String filePath ) 
			throws IOException, FileNotFoundException {

		this.bundleName = bundleName;
		this.locale = locale;
		SharedSettings settings = SharedSettings.getInstance();

		File configFs = new File(settings.getConfigFS());

		// The locale string is appended directly, e.g. dir/msgs_fr_FR.properties for
		// Locale.FRANCE.
		filePath = filePath + File.separator + bundleName + "_" + locale;

		if(!filePath.endsWith(PROPERTIES_EXTENSION)) {
			filePath = filePath.concat(PROPERTIES_EXTENSION);
		}

		if (new File(filePath).exists()) {
			bundle = loadBundle(filePath);
		} else {
			// This fallback ignores both the locale and the given directory and loads bundleName
			// from the config directory.
			filePath = configFs.getAbsolutePath() + File.separator
					+ bundleName;

			if(!filePath.endsWith(PROPERTIES_EXTENSION)) {
				filePath = filePath.concat(PROPERTIES_EXTENSION);
			}

			bundle = loadBundle(filePath);

		}


	}

	public String getText(String key){

		try {
			// Even with no arguments MessageFormat quoting still applies, so it''s in the file
			// comes out as it's.
			return MessageFormat.format(bundle.getString(key),(Object[])null);
		} catch(MissingResourceException e) {
			return key;
		}

	}

	public String getText(String key, String[] args){
		// A missing key is not caught here and raises MissingResourceException.
		return MessageFormat.format(bundle.getString(key),(Object[]) args );
	}
	
	public String getBundleAndLocale() {
		// No separator is placed between name and locale, e.g. msgs and en_US give msgsen_US.
		return bundleName + locale.toString();
	}

	private static PropertyResourceBundle loadBundle(String filePath) throws IOException {
		try (FileInputStream in = new FileInputStream(filePath)) {
			return new PropertyResourceBundle(in);
		}
	}

}
