/*
 * Looks up localized strings in a properties bundle loaded once when the class initializes. A
 * missing key returns the key wrapped in exclamation marks instead of throwing, so an absent entry
 * shows up visibly in the UI.
 */
package com.belbelio.eclipse.fromelf.ui.bin.pages.sizes;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.fromelf.ui.bin.pages.sizes.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return "!" + key + '!';
		}
	}
}
