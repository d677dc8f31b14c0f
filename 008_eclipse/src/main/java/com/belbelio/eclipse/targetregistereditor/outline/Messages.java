/*
 * Looks up outline strings in the messages resource bundle, which is loaded once when the class
 * initialises.
 */
package com.belbelio.eclipse.targetregistereditor.outline;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.belbelio.eclipse.targetregistereditor.outline.messages";

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key wrapped in exclamation marks, so "foo" gives "!foo!",
            // rather than throwing.
            return '!' + key + '!';
        }
    }
}
