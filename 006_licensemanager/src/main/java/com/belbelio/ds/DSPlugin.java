/*
 * Gives one shared DSPlugin whose distribution object works out each answer afresh on every call.
 * The installation type comes from the osgi.dev and osgi.install.area properties, the version from
 * the bundle that loaded DSPlugin, and both configuration directories from user.home.
 */
package com.belbelio.ds;

import java.io.File;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

/**
 * Entry point to the facts about the installed product.
 */
public class DSPlugin {
    private static final DSPlugin INSTANCE = new DSPlugin();

    private final IDistribution distribution = new IDistribution() {
        @Override
        public InstallationType getInstallationType() {
            // A runtime launched from a development workspace runs with osgi.dev set; plug-ins
            // installed from an update site live in an installation that p2 manages.
            if (System.getProperty("osgi.dev") != null) { //$NON-NLS-1$
                return InstallationType.DEVELOPMENT;
            }
            String installArea = System.getProperty("osgi.install.area"); //$NON-NLS-1$
            // For example, osgi.install.area file:/opt/ide/ yields the path /opt/ide/, and a p2
            // directory there means UPDATE_SITE. A non-file URL or a missing p2 directory falls
            // through to PRODUCT.
            if (installArea != null && installArea.startsWith("file:") //$NON-NLS-1$
                            && new File(installArea.substring("file:".length()), "p2").isDirectory()) { //$NON-NLS-1$ //$NON-NLS-2$
                return InstallationType.UPDATE_SITE;
            }
            return InstallationType.PRODUCT;
        }

        @Override
        public IDistVersion getVersion() {
            Bundle bundle = FrameworkUtil.getBundle(DSPlugin.class);
            // Outside an OSGi framework there is no bundle, and the empty version 0.0.0 gives
            // release 0.0 and build ID 0.
            final Version version = bundle != null ? bundle.getVersion() : Version.emptyVersion;
            return new IDistVersion() {
                @Override
                public String getRelease() {
                    return version.getMajor() + "." + version.getMinor(); //$NON-NLS-1$
                }

                @Override
                public String getBuildID() {
                    // Version 2.1.4.v42 gives build ID v42; 2.1.4 with no qualifier gives 4.
                    return version.getQualifier().isEmpty() ? Integer.toString(version.getMicro()) : version.getQualifier();
                }
            };
        }

        @Override
        public File getUserConfigDir() {
            return new File(System.getProperty("user.home"), ".belbelio"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        @Override
        public File getEnvConfigDir() {
            // This shares the per-user directory, user.home/.belbelio.
            return getUserConfigDir();
        }
    };

    public static DSPlugin getInstance() {
        return INSTANCE;
    }

    public IDistribution getDistributionInformation() {
        return distribution;
    }
}
