/*
 * A license entity that supplies a separator-joined string of license locations.
 */
package com.belbelio.eclipse.licensemanager;

public interface ILicenseProvider extends ILicenseEntity {
	
	public String getLicensePaths() throws LicenseProviderException;
	
}
