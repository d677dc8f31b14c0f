/*
 * Looks up localized UI strings in the package's messages bundle, which is loaded once when the
 * class initializes.
 */
package com.belbelio.eclipse.fromelf.ui.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.fromelf.ui.actions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, for example
			// "!SearchDialog.Find!", instead of an exception.
			return '!' + key + '!';
		}
	}
}
