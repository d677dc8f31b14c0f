/*
 * Returns localized strings from a resource bundle loaded once, when the class initializes.
 */
package com.belbelio.eclipse.fromelf.ui.lib;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String	BUNDLE_NAME		= "com.belbelio.eclipse.fromelf.ui.lib.messages"; //$NON-NLS-1$
	private static final ResourceBundle	RESOURCE_BUNDLE	= ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * A missing key gives "!key!", so key "Foo" gives "!Foo!" instead of an exception.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		}
	}
}
