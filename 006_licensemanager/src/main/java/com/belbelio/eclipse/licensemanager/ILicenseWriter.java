/*
 * Contract for a provider that can change its license list: it names the license types it accepts,
 * appends a license, or removes one by its index in its own list.
 */
package com.belbelio.eclipse.licensemanager;

import com.belbelio.eclipse.licensemanager.ui.IAddLicenseDialog;

import java.util.Set;

public interface ILicenseWriter {
	
	public Set<IAddLicenseDialog.LicenseType> getSupportedLicenseTypes();
	
	public void addLicense(ILicense license) throws LicenseProviderException;
	
	public void deleteLicense(int licenseNum) throws LicenseProviderException;

}
