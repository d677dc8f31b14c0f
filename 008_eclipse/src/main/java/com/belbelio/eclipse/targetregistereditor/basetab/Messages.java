/*
 * Looks up strings in the basetab resource bundle, which is loaded once when the class
 * initialises.
 */
package com.belbelio.eclipse.targetregistereditor.basetab;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.targetregistereditor.basetab.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped instead of throwing, so key Foo shows as !Foo!.
			return '!' + key + '!';
		}
	}
}
