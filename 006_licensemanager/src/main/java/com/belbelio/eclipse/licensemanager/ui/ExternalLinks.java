/*
 * Shared constants for the licensing UI: a community site, a licensing portal and a support email
 * address.
 */
package com.belbelio.eclipse.licensemanager.ui;

public interface ExternalLinks {

	public static final String DS_COMMUNITY_URL               = "http://www.vendor.example/ds5community"; //$NON-NLS-1$
	
	public static final String SILVER_LICENSING_URL = "https://licensing.vendor.example/licensing/"; //$NON-NLS-1$
	
	public static final String LICENSE_SUPPORT_EMAIL = "license.support@vendor.example"; //$NON-NLS-1$
}
