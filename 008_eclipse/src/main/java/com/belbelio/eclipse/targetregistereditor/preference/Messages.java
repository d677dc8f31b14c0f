package com.belbelio.eclipse.targetregistereditor.preference;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * @ClassName:       Messages
 * @Description:     Class for get the defined strings from messages
 * @SourceFile:      Messages.java
 *
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.targetregistereditor.preference.messages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * 
	 * constructor, initializing
	 *
	 */
	private Messages() {
	}

	/**
	 * @param key : specify the defined string
	 * @return : returns the string
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw. It returns the key wrapped in '!' marks, so an absent
			// message shows up visibly in the UI.
			return '!' + key + '!';
		}
	}
}
