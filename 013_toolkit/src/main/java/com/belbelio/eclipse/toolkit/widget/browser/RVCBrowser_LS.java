package com.belbelio.eclipse.toolkit.widget.browser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * <p>Load the localized resource string variables from the resource
 * bundle associated with the
 * <em>com.belbelio.eclipse.toolkit.widget.browser.RVCBrowser</em> class.</p>
 * 
 * <p>Find the associated resource bundle (and if necessary the default bundle)
 * from the classpath using the standard Java resource lookup rules.  The base
 * name of the resource bundle will be the fully qualified class instance
 * name, and the file name extension will be <em>.properties</em>.  Locale
 * selection will attempt variations on the current default locale, using
 * the current ClassLoader:</p>
 * 
 * <ol>
 * <li>(language)_(country)_(variant).properties</li>
 * <li>(language)_(country).properties</li>
 * <li>(language).properties</li>
 * <li>.properties</li>
 * </ol>
 * 
 * <p>All of the files that are found are merged into one virtual bundle, the
 * more specific locales taking precedence over the less specific ones.</p>
 * 
 * <p>If no resource files are found, every message is a warning message
 * fragment.</p>
 */
class RVCBrowser_LS {

	/* The message fragment retrieved from the associated resource bundle. */
	static final String ALL_FILES;
	/* The message fragment retrieved from the associated resource bundle. */
	static final String RVC_FILES;

	/*
	 * Look for the RVCBrowser resource bundle from the ClassLoader,
	 * searching with the standard rules looking for matches on the current
	 * locale, and if still not found look for the default bundle.
	 */
	static {

		/* Extract the current Locale details. */
		String localeID = Locale.getDefault().toString();

		/* Construct the possible resource bundle file names, least specific first. */
		ArrayList<String> possibilities = new ArrayList<String>(4);
		// Suffixes are built by trimming the default locale one '_' component at a time. Inserting
		// at index 0 leaves the default-locale form last: "fr_FR" gives ".properties",
		// "_fr.properties", "_fr_FR.properties".
		do {

			/* Add the suffix for the current locale ID. */
			possibilities.add(0, "_" + localeID + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$

			/* Strip off the last component. */
			final int index = localeID.lastIndexOf('_');
			// No '_' remains, so the bare language suffix is already in the list and trimming
			// ends.
			if (index == -1) break;

			/* Create the new shorter locale ID. */
			localeID = localeID.substring(0, index);

		} while (true);

		/* Try to locate the default properties from the ClassLoader. */
		possibilities.add(0, ".properties"); //$NON-NLS-1$

		/* Generate the base part of the properties files. */
		final String baseName = RVCBrowser_LS.class.getName().replace('.', '/');
		// A null loader, as for bootstrap classes, makes the lookup below use the system class
		// loader instead.
		final ClassLoader classLoader = RVCBrowser_LS.class.getClassLoader();

		/* Accumulate the final set of properties. */
		Properties properties = null;

		/* Load and merge the properties files from least to most specific
		 * so that more specific entries overwrite less specific ones. */
		for (final Iterator<String> active = possibilities.iterator(); active.hasNext(); ) {

			/* Create the possible resource name. */
			final String possibility = active.next();
			// new Properties(previous) makes every loaded file a layer over the earlier ones.
			// Lookups reach the most specific file first and then fall back.
			final String fileName = baseName + possibility;

			/* Open the properties file stream. */
			final InputStream stream = classLoader != null
				? classLoader.getResourceAsStream(fileName)
				: ClassLoader.getSystemResourceAsStream(fileName);

			/* If the input stream exists then load the properties. */
			if (stream != null) {

				/* Scope the updates to the current stream. */
				try {

					/* Update or create the properties. */
					properties = new Properties(properties);

					/* Add all of the file properties. */
					properties.load(stream);

				} catch (final IOException e) {

					/* Report that the resource bundle is invalid. */
					System.err.println("Error: Unable to load resource bundle: " + fileName); //$NON-NLS-1$

				} finally {

					/* Close the stream. */
					try {

						// Close in every case, including after a failed load. A failure here is
						// ignored since nothing more is read.
						stream.close();

					} catch (final IOException e) {

						/* Ignore any failures. */
					}
				}
			}
		}

		/* Ensure that at least one entry has been loaded or generate an empty properties. */
		if (properties == null) properties = new Properties();

		/* Extract all the localized messages. */
		ALL_FILES = getLocalizedMessage("ALL_FILES", properties); //$NON-NLS-1$
		// Keys absent from every file produce the warning fragment, never null.
		RVC_FILES = getLocalizedMessage("RVC_FILES", properties); //$NON-NLS-1$
	}

	/**
     * <p>Return the associated message from the loaded resource bundle
     * properties, or a warning message fragment.</p>
     * 
     * @param key Key of message to be retrieved from the properties.
     * @param properties Currently loaded properties.
     *
     * @return String The associated message from the loaded resource bundle
     *         properties, or a warning message fragment.
     */
	private static final String getLocalizedMessage(final String key, final Properties properties) {

		/* Locate the message and return it. */
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + RVCBrowser_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
