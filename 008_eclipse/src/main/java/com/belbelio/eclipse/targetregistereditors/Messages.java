/*
 * Looks up display strings by key in one resource bundle, loaded once when the class is
 * initialized.
 */
package com.belbelio.eclipse.targetregistereditors;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.targetregistereditors.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key inside exclamation marks, e.g. "title" gives
			// "!title!", instead of throwing.
			return '!' + key + '!';
		}
	}
}
