package com.belbelio.eclipse.fromelf.ui.bin.pages.segments;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.fromelf.ui.bin.pages.segments.messages";

	/**
	 * Loaded once when the class initialises, so a missing bundle fails class initialisation.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	// Prevent instantiation
	private Messages() {
		super();
	}

	/**
	 * Get the message specified by the key.
	 *
	 * @param key
	 *            key for message
	 * @return the message or '!key!' if an exception was thrown
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e) {
			// A missing key shows as, for example, !SegmentsPage.Title!.
			return new StringBuilder().append('!').append(key).append('!').toString();
		}
	}
}
