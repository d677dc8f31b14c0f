package com.belbelio.eclipse.users;

import org.eclipse.osgi.util.NLS;

/**
 * Provides access to localized messages
 */
public class Messages extends NLS{

    private static final String BUNDLE_NAME = "com.belbelio.eclipse.users.messages";//$NON-NLS-1$
    /**
     * NLS fills this field at class load from the bundle key with the same name.
     */
    public static String UserManager_UNABLE_AUTH;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    private Messages() {}
}
