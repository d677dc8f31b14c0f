/*
 * Loads the localized MORE message once, when the class is initialized, from property files named
 * after this class and the default locale, with more specific locale files overriding more general
 * ones. A key found in no file yields a warning text naming the key and this class instead.
 */
package com.belbelio.eclipse.toolkit.widget.bigtable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class BigTableScrollCanvas_LS {

	private static final String getLocalizedMessage(String name, Properties properties) {
		return properties.getProperty(name, "Warning: Missing message for " + name + " in: " + BigTableScrollCanvas_LS.class.getName());
	}

	static final String MORE;
	static {
		String nl = Locale.getDefault().toString();
		ArrayList<String> bundles = new ArrayList<String>(4);
		// Builds suffixes from most to least specific, each inserted at the front; with
		// .properties added below, a de_CH locale gives .properties, _de.properties,
		// _de_CH.properties in that order.
		while (true) {
			bundles.add(0, "_" + nl + ".properties");
			int sep = nl.lastIndexOf('_');
			if (sep == -1) {
				break;
			}
			nl = nl.substring(0, sep);
		}
		bundles.add(0, ".properties");
		String resource = BigTableScrollCanvas_LS.class.getName().replace('.', '/');
		ClassLoader loader = BigTableScrollCanvas_LS.class.getClassLoader();
		Properties properties = null;
		for (String bundle: bundles) {
			String localized = resource + bundle;
			InputStream input = loader != null ? loader.getResourceAsStream(localized) : ClassLoader.getSystemResourceAsStream(localized);
			if (input != null) {
				try {
					// Each loaded file gets the previous ones as defaults, so later, more specific
					// files override earlier, general ones while inheriting keys they lack.
					properties = new Properties(properties);
					properties.load(input);
				} catch (IOException e) {
					// A failed read is reported and loading goes on with the next file.
					System.err.println("Error: Unable to load resource bundle: " + localized);
				} finally {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
			}
		}
		if (properties == null) {
			properties = new Properties();
		}
		MORE = getLocalizedMessage("MORE", properties);
	}
}
