/*
 * Loads the five context-menu labels once at class initialization from locale-specific property
 * files beside this class, resolving each key from the most specific file that defines it. A key
 * absent from every file becomes a warning text naming the key and this class.
 */
package com.belbelio.eclipse.toolkit.widget.bigtable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class BigTable_LS {

	private static final String getLocalizedMessage(String name, Properties properties) {
		return properties.getProperty(name, "Warning: Missing message for " + name + " in: " + BigTable_LS.class.getName());
	}

	static final String MENU_COPY;
	static final String MENU_CUT;
	static final String MENU_DELETE;
	static final String MENU_PASTE;
	static final String MENU_SELECT_ALL;
	static {
		String nl = Locale.getDefault().toString();
		ArrayList<String> bundles = new ArrayList<String>(4);
		while (true) {
			bundles.add(0, "_" + nl + ".properties");
			int sep = nl.lastIndexOf('_');
			if (sep == -1) {
				break;
			}
			nl = nl.substring(0, sep);
		}
		bundles.add(0, ".properties");
		String resource = BigTable_LS.class.getName().replace('.', '/');
		ClassLoader loader = BigTable_LS.class.getClassLoader();
		Properties properties = null;
		for (String bundle: bundles) {
			String localized = resource + bundle;
			InputStream input = loader != null ? loader.getResourceAsStream(localized) : ClassLoader.getSystemResourceAsStream(localized);
			if (input != null) {
				try {
					properties = new Properties(properties);
					properties.load(input);
				} catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: " + localized);
				} finally {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
			}
		}
		// If no file was found an empty table is used, so every label becomes the warning text.
		if (properties == null) {
			properties = new Properties();
		}
		MENU_COPY = getLocalizedMessage("MENU_COPY", properties);
		MENU_CUT = getLocalizedMessage("MENU_CUT", properties);
		MENU_DELETE = getLocalizedMessage("MENU_DELETE", properties);
		MENU_PASTE = getLocalizedMessage("MENU_PASTE", properties);
		MENU_SELECT_ALL = getLocalizedMessage("MENU_SELECT_ALL", properties);
	}
}
