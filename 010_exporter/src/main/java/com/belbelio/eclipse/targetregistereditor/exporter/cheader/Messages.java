/*
 * Looks up strings for this package from the messages resource bundle, which is loaded once when
 * the class initialises. A missing key does not throw. It comes back wrapped in exclamation marks,
 * e.g. "Foo" gives "!Foo!", so the gap shows up in the UI.
 */
package com.belbelio.eclipse.targetregistereditor.exporter.cheader;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.targetregistereditor.exporter.cheader.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
