/*
 * Fills the public static String fields, matched by field name, from the package's message bundle
 * named by BUNDLE_NAME the first time the class is used.
 */
package com.belbelio.eclipse.licensemanager.toolkit;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.belbelio.eclipse.licensemanager.toolkit"; //$NON-NLS-1$
    
    public static String EnvironmentVariableToolkitSetting_CannotReadUserEnvFile;
    public static String EnvironmentVariableToolkitSetting_CannotWriteUserEnvFile;
    
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
