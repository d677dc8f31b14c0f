/*
 * Gives the preference page its localized texts: when the class first loads, NLS fills each public
 * static String field from the bundle, matching keys to field names.
 */
package com.belbelio.eclipse.users.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Provides access to localized messages
 */
public class Messages extends NLS{

    private static final String BUNDLE_NAME = "com.belbelio.eclipse.users.preferences.messages";//$NON-NLS-1$
    public static String UserPreferencePage_CONNECT;
    public static String UserPreferencePage_DISCONNECT;
    public static String UserPreferencePage_SHOW_LOGGED_USER;
    public static String UserPreferencePage_CURRENT_USER;
    public static String UserPreferencePage_NOT_SIGINED_IN;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    /**
     * Never instantiated; only the static fields are read.
     */
    private Messages() {}
}
