package com.belbelio.eclipse.licensemanager;

/**
 * Instances of this class expose the "license" path used to find the licenses
 * used by the application.
 */
public class AppPathLicenseProvider extends AbstractLicenseEntity implements ILicenseProvider {

    /**
     * Constructor.
     *
     * @param parent
     *            Specifies the parent provider.
     */
    public AppPathLicenseProvider(final ILicenseProvider parent) {
        super(parent);
    }

    @Override
    public String getLicensePaths() {
        // Always a single path, chosen by OS. It is returned whether or not the directory exists.
        return Activator.getLicenseDirectory().getAbsolutePath();
    }

    @Override
    public String getDescription() {
        return Messages.format(Messages.AppPathLicenseProvider_Description, getLicensePaths());
    }
}
