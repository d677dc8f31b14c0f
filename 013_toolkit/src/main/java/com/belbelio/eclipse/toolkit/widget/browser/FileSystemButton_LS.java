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
 * <em>com.belbelio.eclipse.toolkit.widget.browser.FileSystemButton</em> class.</p>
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
class FileSystemButton_LS {

	/* The message fragment retrieved from the associated resource bundle. */
	static final String FILESYSTEM;
	/* The message fragment retrieved from the associated resource bundle. */
	static final String WORKSPACE;

	/*
	 * Look for the FileSystemButton resource bundle from the ClassLoader,
	 * searching with the standard rules looking for matches on the current
	 * locale, and if still not found look for the default bundle.
	 */
	static {

		/* Extract the current Locale details. */
		String localeID = Locale.getDefault().toString();

		/* Construct the possible resource bundle file names, least specific first. */
		ArrayList<String> possibilities = new ArrayList<String>(4);
		// Build the suffixes from the default locale, trimming one '_' component per pass. Each is
		// inserted at index 0, so "en_GB" yields "_en_GB.properties" and then "_en.properties",
		// and the list reads least specific first.
		do {

			/* Add the suffix for the current locale ID. */
			possibilities.add(0, "_" + localeID + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$

			/* Strip off the last component. */
			final int index = localeID.lastIndexOf('_');
			// With no '_' left, only the language remains, and its suffix was already added above.
			if (index == -1) break;

			/* Create the new shorter locale ID. */
			localeID = localeID.substring(0, index);

		} while (true);

		/* Try to locate the default properties from the ClassLoader. */
		possibilities.add(0, ".properties"); //$NON-NLS-1$

		/* Generate the base part of the properties files. */
		final String baseName = FileSystemButton_LS.class.getName().replace('.', '/');
		// This can be null for the bootstrap loader, in which case the lookup below uses the
		// system class loader.
		final ClassLoader classLoader = FileSystemButton_LS.class.getClassLoader();

		/* Accumulate the final set of properties. */
		Properties properties = null;

		/* Load and merge the properties files from least to most specific
		 * so that more specific entries overwrite less specific ones. */
		for (final Iterator<String> active = possibilities.iterator(); active.hasNext(); ) {

			/* Create the possible resource name. */
			final String possibility = active.next();
			// Each file found wraps the previous Properties as its defaults. getProperty then
			// checks the most specific file first and falls back down the chain. A resource name
			// looks like "com/belbelio/.../FileSystemButton_LS_en.properties".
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

						// The stream is closed whether load succeeded or threw. A close failure is
						// ignored because any entries were already read.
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
		FILESYSTEM = getLocalizedMessage("FILESYSTEM", properties); //$NON-NLS-1$
		// Each final field is assigned exactly once here. A missing key gives the warning text
		// rather than null, so callers never see null.
		WORKSPACE = getLocalizedMessage("WORKSPACE", properties); //$NON-NLS-1$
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
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + FileSystemButton_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
