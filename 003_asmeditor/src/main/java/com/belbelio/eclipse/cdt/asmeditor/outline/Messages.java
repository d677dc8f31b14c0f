/*
 * Looks up localized strings for the outline package in a single resource bundle, which is loaded
 * when the class is initialized.
 */
package com.belbelio.eclipse.cdt.asmeditor.outline;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.cdt.asmeditor.outline.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE= ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);

		} catch (MissingResourceException e) {
			// A missing key is returned wrapped in exclamation marks instead of throwing; for
			// example, key Foo gives !Foo!.
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		}
	}
}
