/*
 * Gives static lookup of localized text from one resource bundle, loaded once when the class is
 * initialized.
 */
package com.belbelio.eclipse.targetregistereditor.xml;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.targetregistereditor.xml.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked, so "XMLEditor.OK" shows as "!XMLEditor.OK!".
			return '!' + key + '!';
		}
	}
}
