package com.belbelio.ds;

/**
 * How the product's plug-ins came to be installed.
 */
public enum InstallationType {
    /** Laid down with the product's own installation */
    PRODUCT,
    /** Installed from an update site into an existing Eclipse */
    UPDATE_SITE,
    /** Running from a development workspace (a launched runtime Eclipse) */
    DEVELOPMENT
}
