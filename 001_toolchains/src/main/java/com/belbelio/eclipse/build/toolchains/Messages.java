/*
 * Loads localised message text from the bundle named by BUNDLE_NAME into the public static String
 * fields when the class is first initialised.
 */
package com.belbelio.eclipse.build.toolchains;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    public static final String BUNDLE_NAME = "com.belbelio.eclipse.build.toolchains.messages"; //$NON-NLS-1$
    
    public static String PROVIDER_NO_BASE_TOOLCHAIN;
    public static String PROVIDER_NO_BASE_TOOL;
    public static String UNABLE_TO_CANONICALISE_PATH;
    
    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
