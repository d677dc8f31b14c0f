/*
 * Looks up this package's UI strings from a resource bundle, never throwing on a missing key.
 */
package com.belbelio.eclipse.cdt.asmeditor.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.belbelio.eclipse.cdt.asmeditor.preferences.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key "X" returns "!X!", making the gap visible in the UI.
			return '!' + key + '!';
		}
	}
}
