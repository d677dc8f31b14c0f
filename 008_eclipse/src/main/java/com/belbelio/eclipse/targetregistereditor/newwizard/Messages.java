/*
 * Looks up wizard texts by key in the newwizard messages bundle, returning the key wrapped in
 * exclamation marks when it is missing.
 */
package com.belbelio.eclipse.targetregistereditor.newwizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.targetregistereditor.newwizard.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
		//do nothing
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key "X" comes back as "!X!".
			return '!' + key + '!';
		}
	}
}
