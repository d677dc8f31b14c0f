/*
 * Loads the localized ALL_FILES label once, when the class is first initialized, from properties
 * files stored beside the class.
 */
package com.belbelio.eclipse.toolkit.widget.browser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class FileBrowser_LS {

	private static final String getLocalizedMessage(String key,
			Properties properties) {
		// A missing key yields a visible warning naming the key and this class, instead of null.
		return properties.getProperty(key,
				"Warning: Missing message for " + key + " in: " + FileBrowser_LS.class.getName());
	}

	static final String ALL_FILES;
	static {
		Properties properties = null;
		String localeName = Locale.getDefault().toString();
		final ArrayList<String> bundleNames = new ArrayList<String>(4);
		final String prefix = "_"; //$NON-NLS-1$
		while (true) {
			final StringBuilder bundleName = new StringBuilder(prefix);
			bundleName.append(localeName);
			bundleName.append(".properties"); //$NON-NLS-1$
			// Inserting at the front reverses the order. For locale "en_US" the list ends as
			// ".properties", "_en.properties", "_en_US.properties", from general to specific.
			bundleNames.add(0, bundleName.toString());
			final int lastSeparator = localeName.lastIndexOf('_');
			if (lastSeparator == -1) {
				break;
			}
			localeName = localeName.substring(0, lastSeparator);
		}
		bundleNames.add(0, ".properties"); //$NON-NLS-1$
		final String baseBundleName = FileBrowser_LS.class.getName().replace('.', '/');
		final ClassLoader loader = FileBrowser_LS.class.getClassLoader();
		for (final String element : bundleNames) {
			final String resourceName = baseBundleName + element;
			InputStream resource =
					loader != null ? loader.getResourceAsStream(resourceName)
							: ClassLoader.getSystemResourceAsStream(resourceName);
			if (resource != null) {
				try {
					final Properties oldProperties = properties;
					// Each loaded file becomes a new layer whose defaults are the earlier layers,
					// so a more specific locale overrides only the keys it defines.
					properties = new Properties(oldProperties);
					properties.load(resource);
				} catch (final IOException ex) {
					// A failed load is reported on standard error, and the remaining files are
					// still tried.
					final StringBuilder sb = new StringBuilder();
					sb.append("Error: Unable to load resource bundle: ");
					sb.append(resourceName);
					System.err.println(sb.toString());
				} finally {
					try {
						resource.close();
					} catch (final IOException ex) {
						// a failure to close the stream is ignored
					}
				}
			}
		}
		// If no file was found, an empty set makes ALL_FILES fall back to the warning text.
		if (properties == null) {
			properties = new Properties();
		}
		ALL_FILES = getLocalizedMessage("ALL_FILES", properties); //$NON-NLS-1$
	}
}
