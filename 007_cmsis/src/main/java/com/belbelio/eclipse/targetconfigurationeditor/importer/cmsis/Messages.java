/*
 * Looks up localized strings in the package's messages bundle; a missing key returns wrapped in
 * exclamation marks, such as "!CMSISImportWizard.Title!", instead of throwing.
 */
package com.belbelio.eclipse.targetconfigurationeditor.importer.cmsis;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.targetconfigurationeditor.importer.cmsis.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {	
	}

		
	public static String getString(String key){
		try {
			return RESOURCE_BUNDLE.getString(key);
		}
		catch(MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
}
