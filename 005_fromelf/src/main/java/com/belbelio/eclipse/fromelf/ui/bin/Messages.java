/*
 * Looks up localized strings in a bundle that is loaded once, when the class initializes. A
 * missing key comes back wrapped in '!' so the gap shows in the UI.
 */
package com.belbelio.eclipse.fromelf.ui.bin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.fromelf.ui.bin.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For example, key "X.Copy" returns "!X.Copy!".
			return '!' + key + '!';
		}
	}
}
