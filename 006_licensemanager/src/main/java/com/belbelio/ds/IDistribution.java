package com.belbelio.ds;

import java.io.File;

/**
 * Facts about the installed product.
 */
public interface IDistribution {
    InstallationType getInstallationType();

    IDistVersion getVersion();

    /** @return the per-user configuration directory */
    File getUserConfigDir();

    /** @return the directory holding the environment configuration (env.ini) */
    File getEnvConfigDir();
}
