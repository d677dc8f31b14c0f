/*
 * Looks up localized strings in a resource bundle that is loaded once, when the class is
 * initialized.
 */
package com.belbelio.eclipse.targetregistereditor.exporter.share;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages class. For internationalization.
 *
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.targetregistereditor.exporter.share.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, so key "title" yields
			// "!title!" and callers get visible text instead of an exception.
			return '!' + key + '!';
		}
	}
}
