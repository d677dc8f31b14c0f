package com.belbelio.eclipse.cdt.asmeditor.textHover;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message provider class type-safe message retrieval from a resource bundle.
 */
public class Messages {
	/** The bundle name. */
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.cdt.asmeditor.textHover.messages"; //$NON-NLS-1$

	/** The bundle resource resource. */
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Constructor for Messages.
	 */
	private Messages() {
		super();
	}

	/**
	 * Get the corresponding message from the bundle.
	 * @param key - a non-null key string
	 * @return a non-null string associated with the key.
	 */
	public static String getString(String key) {
		try {
			// A missing key yields the key wrapped in exclamation marks, e.g.
			// "!InstructionHoverDetails.Id!". A gap in the bundle then shows in the UI rather than
			// throwing.
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
