/*
 * Base contract for licenses and providers: each knows its parent provider and has a description.
 */
package com.belbelio.eclipse.licensemanager;

public interface ILicenseEntity {
	
	public ILicenseProvider getParentProvider();
	
	public String getDescription();
}
