package com.belbelio.eclipse.fromelf.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages file
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.fromelf.ui.messages"; //$NON-NLS-1$

	/**
	 * Loaded when the class is first used; a missing bundle makes that first use fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Return a named string. Surround with ! on missing
	 * 
	 * @param key string name
	 * @return resource string
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields "!key!" instead of an exception, so the gap shows in the UI.
			return '!' + key + '!';
		}
	}
}
