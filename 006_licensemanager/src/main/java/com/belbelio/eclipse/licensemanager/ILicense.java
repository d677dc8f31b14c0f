/*
 * A license entity that renders itself as a path string and validates either its syntax alone or
 * everything.
 */
package com.belbelio.eclipse.licensemanager;

public interface ILicense extends ILicenseEntity {

	public String getLicenseAsString();
	
	public void validateSyntax() throws InvalidLicenseException;
	
	public void validateAll() throws InvalidLicenseException;
	
}
