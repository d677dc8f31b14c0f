package com.belbelio.eclipse.licensemanager;

/** A provider of licenses from an environment variable.*/
public class EnvVarLicenseProvider extends AbstractLicenseEntity implements ILicenseProvider {

    /** The environment variable providing the license paths.*/
    private final String envVar;

    /**
     * Constructor.
     * 
     * @param envVar
     *            The environment variable.
     * @param parent
     *            The parent provider.
     */
    public EnvVarLicenseProvider(final ILicenseProvider parent, final String envVar) {
        super(parent);
        this.envVar = envVar;
    }

    @Override
    public String getLicensePaths() {
        String paths = System.getenv(envVar);

        // An unset variable gives an empty path list rather than null. The variable is read on
        // every call.
        if (paths == null) {
            paths = "";
        }

        return paths;
    }

    @Override
    public String getDescription() {
        String paths = System.getenv(envVar);

        if (paths != null) {
            // A set variable is quoted even when empty. An unset one shows the NotSet message, so
            // the two cases can be told apart.
            paths = '"' + paths + '"';
        } else {
            paths = Messages.LicenseProvider_NotSet;
        }

        return Messages.format(Messages.EnvVarLicenseProvider_Description,
                envVar, paths);
    }
}
