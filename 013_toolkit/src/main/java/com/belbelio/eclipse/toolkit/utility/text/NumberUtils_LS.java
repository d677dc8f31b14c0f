/*
 * Loads localized labels and format strings once, when the class initializes, from properties
 * files stored beside the class. It builds a list of resource suffixes from the default locale,
 * ordered from generic to most specific. It then loads each file that exists, chaining each new
 * file over the previous one so the more specific file wins. Finally it fills every constant
 * through a lookup that substitutes a warning text for any missing key.
 */
package com.belbelio.eclipse.toolkit.utility.text;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class NumberUtils_LS {

/** Element 'DAY' */
static final String DAY;

/** Element 'DAYS' */
static final String DAYS;

/** Element 'G_FORMAT' */
static final String G_FORMAT;

/** Element 'HOUR' */
static final String HOUR;

/** Element 'HOURS' */
static final String HOURS;

/** Element 'INFINITE' */
static final String INFINITE;

/** Element 'K_FORMAT' */
static final String K_FORMAT;

/** Element 'MILLI_DAY' */
static final String MILLI_DAY;

/** Element 'MILLI_DAYS' */
static final String MILLI_DAYS;

/** Element 'MINUTE' */
static final String MINUTE;

/** Element 'MINUTES' */
static final String MINUTES;

/** Element 'M_FORMAT' */
static final String M_FORMAT;

/** Element 'NA' */
static final String NA;

/** Element 'SECOND' */
static final String SECOND;

/** Element 'SECONDS' */
static final String SECONDS;

static {
	Properties properties = null;
	{
		String bundleLocale = Locale.getDefault().toString();
		ArrayList<String> extensions = new ArrayList<String>(4);
		do {
			String extension = '_' + bundleLocale + ".properties"; //$NON-NLS-1$
			extensions.add(0, extension);
			int index = bundleLocale.lastIndexOf('_');
			if (index == -1)
				break;
			bundleLocale = bundleLocale.substring(0, index);
		}
		while (true);
		extensions.add(0, ".properties"); //$NON-NLS-1$
		// Turning the dotted class name into a slash path locates the resources in this class's
		// own package.
		String bundleName = NumberUtils_LS.class.getName().replace('.', '/');
		ClassLoader loader = NumberUtils_LS.class.getClassLoader();
		Iterator<String> iterator = extensions.iterator();
		while (iterator.hasNext()) {
			String localizedBundle = bundleName + iterator.next();
			// A null class loader means the bootstrap loader, so the lookup falls back to the
			// system resource search.
			InputStream stream = loader != null ? loader.getResourceAsStream(localizedBundle) : ClassLoader.getSystemResourceAsStream(localizedBundle);
			if (stream != null) {
				try {
					// The previous Properties becomes the defaults of the new one, so keys missing
					// from a more specific file still resolve from the generic ones.
					properties = new Properties(properties);
					properties.load(stream);
				}
				catch (IOException ioException) {
					// The new Properties object is kept even after a failed load, and the loop
					// goes on to the next suffix.
					System.err.println("Error: Unable to load resource bundle: " + localizedBundle); //$NON-NLS-1$
				}
				finally {
					try {
						stream.close();
					}
					catch (IOException ioException) {
						// Ignore
					}
				}
			}
		}
	}
	// If no file was found, an empty set makes every constant take the warning text.
	if (properties == null)
		properties = new Properties();

	DAY = getLocalizedMessage("DAY", properties); //$NON-NLS-1$
	DAYS = getLocalizedMessage("DAYS", properties); //$NON-NLS-1$
	G_FORMAT = getLocalizedMessage("G_FORMAT", properties); //$NON-NLS-1$
	HOUR = getLocalizedMessage("HOUR", properties); //$NON-NLS-1$
	HOURS = getLocalizedMessage("HOURS", properties); //$NON-NLS-1$
	INFINITE = getLocalizedMessage("INFINITE", properties); //$NON-NLS-1$
	K_FORMAT = getLocalizedMessage("K_FORMAT", properties); //$NON-NLS-1$
	MILLI_DAY = getLocalizedMessage("MILLI_DAY", properties); //$NON-NLS-1$
	MILLI_DAYS = getLocalizedMessage("MILLI_DAYS", properties); //$NON-NLS-1$
	MINUTE = getLocalizedMessage("MINUTE", properties); //$NON-NLS-1$
	MINUTES = getLocalizedMessage("MINUTES", properties); //$NON-NLS-1$
	M_FORMAT = getLocalizedMessage("M_FORMAT", properties); //$NON-NLS-1$
	NA = getLocalizedMessage("NA", properties); //$NON-NLS-1$
	SECOND = getLocalizedMessage("SECOND", properties); //$NON-NLS-1$
	SECONDS = getLocalizedMessage("SECONDS", properties); //$NON-NLS-1$
}

private static final String getLocalizedMessage(String key, Properties properties) {
	// The lookup walks the whole defaults chain, so the result is never null.
	String value = properties.getProperty(key, "Warning: Missing message for " + key + " in: " + NumberUtils_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	return value;
}

}
