package com.belbelio.productconfig.flex;

import com.belbelio.productconfig.LicenseException;

/**
 * Stand-in for the FlexLM licensing library, which cannot be had: only the members this project
 * calls. It finds no licence and so always throws {@link LicenseException}; the licence gate stays
 * shut. Compiled into the licence manager bundle (006_licensemanager adds this folder as a source
 * root).
 */
public class FlexController {

    /**
     * @return the licensed feature names
     * @throws LicenseException always: no licensing system is present
     */
    public String[] listFeatures() throws LicenseException {
        throw new LicenseException("No FlexLM licensing system is available: no licensed features."); //$NON-NLS-1$
    }
}
