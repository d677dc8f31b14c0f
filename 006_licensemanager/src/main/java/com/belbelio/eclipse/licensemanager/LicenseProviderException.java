/*
 * Checked exception thrown when a provider's license paths can't be read or written, optionally
 * wrapping the cause.
 */
package com.belbelio.eclipse.licensemanager;

public class LicenseProviderException extends Exception {
	
	private static final long serialVersionUID = 3170933498831349883L;

	public LicenseProviderException(String s) {
		super(s);
	}

	public LicenseProviderException(String s, Throwable t) {
		super(s, t);
	}
}
