package com.belbelio.ds;

/**
 * Version of the installed product.
 */
public interface IDistVersion {
    /** @return the release, e.g. "1.0" */
    String getRelease();

    /** @return the build number */
    String getBuildID();
}
