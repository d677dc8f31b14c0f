package com.belbelio.eclipse.licensemanager.remote;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for remote client service
 */
public class Messages extends NLS {
    /** lanuage file with default texts */
    private static final String BUNDLE_NAME = "com.belbelio.eclipse.licensemanager.remote.messages"; //$NON-NLS-1$
    /** Text to report problem with API with user */
    public static String LicenseService_UnableToExcuteRemoteQuery;
    /** problem with API https */
    public static String LicenseService_HTTPSNotWorking;
    /** Problem with API */
    public static String LicenseService_TroubleShoot;
    /** Cannot create user directory */
    public static String WebLicense_UnableCreateDir;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /** Private constructor to prevent instantiation */
    private Messages() {
    }
}
