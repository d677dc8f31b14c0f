/*
 * Looks up localized strings by key in this package's messages resource bundle, which is loaded
 * once when the class initializes.
 */
package com.belbelio.eclipse.targetregistereditor.importer.share;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.targetregistereditor.importer.share.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, e.g. '!Foo!', instead of
			// failing.
			return '!' + key + '!';
		}
	}
}
