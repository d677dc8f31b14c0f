package com.belbelio.eclipse.targetregistereditor.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** messages for the actions *
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.targetregistereditor.actions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * get string according to given key
	 * 
	 * @param key
	 *            the key
	 * @return string
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields a visible marker instead of an exception; key Foo gives
			// "!Foo!".
			return '!' + key + '!';
		}
	}
}
