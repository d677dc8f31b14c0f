/*
 * Checked exception thrown when a license fails syntax or full validation, optionally wrapping the
 * cause.
 */
package com.belbelio.eclipse.licensemanager;

public class InvalidLicenseException extends Exception {
	
	private static final long serialVersionUID = 1473401289600530677L;

	public InvalidLicenseException(String s) {
		super(s);
	}

	public InvalidLicenseException(String s, Throwable t) {
		super(s, t);
	}
}
