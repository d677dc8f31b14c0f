/*
 * Looks up editor texts in one resource bundle, loaded when the class initialises. A key the
 * bundle lacks comes back as text instead of an exception.
 */
package com.belbelio.eclipse.cdt.asmeditor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the editor, its actions and the documentation view.
 */
public class AsmEditorMessages {

	private static final String BUNDLE_NAME = "com.belbelio.eclipse.cdt.asmeditor.AsmEditorMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private AsmEditorMessages() {
	}

	public static ResourceBundle getResourceBundle() {
		return RESOURCE_BUNDLE;
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A char plus a String concatenates, so the missing key x gives !x!.
			return '!' + key + '!';
		}
	}
}
