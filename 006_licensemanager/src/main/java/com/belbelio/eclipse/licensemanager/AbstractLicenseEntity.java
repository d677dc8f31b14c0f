package com.belbelio.eclipse.licensemanager;

/** Subclasses of this class represent a license entity.*/
public abstract class AbstractLicenseEntity implements ILicenseEntity {

    /** The parent license provider of this provider.*/
    private final ILicenseProvider parent;

    /**
     * Creates an instance of this class.
     *
     * @param parent
     *            The parent license provider of this provider.
     */
    public AbstractLicenseEntity(final ILicenseProvider parent) {
        // May be null: CommunityLicense passes null, so getParentProvider() returns null for it.
        this.parent = parent;
    }

    @Override
    public ILicenseProvider getParentProvider() {
        return parent;
    }
}
