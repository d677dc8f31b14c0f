/*
 * Contract for a license that can install itself, reporting I/O or provider failures.
 */
package com.belbelio.eclipse.licensemanager;

import java.io.IOException;

public interface IInstallableLicense {
	
	public void installLicense() throws IOException, LicenseProviderException;

}
