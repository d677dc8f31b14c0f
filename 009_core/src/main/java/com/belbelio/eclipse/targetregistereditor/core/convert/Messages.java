package com.belbelio.eclipse.targetregistereditor.core.convert;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class is a bridge to the 'messages.properties' file containing all
 * the <code>String</code>s used in error messages.
 */
public class Messages
{
	/**
	 * Base name of the bundle. ResourceBundle looks up the properties file for this name on the
	 * classpath.
	 */
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.targetregistereditor.core.convert.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initialises. If the bundle cannot be found, getBundle throws and
	 * class initialisation fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key returns the key in bangs, for example "!Conversion.Status_abort!", so
			// lookups never throw.
			return '!' + key + '!';
		}
	}
}
