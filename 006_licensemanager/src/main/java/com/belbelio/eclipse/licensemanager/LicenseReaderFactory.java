package com.belbelio.eclipse.licensemanager;

import java.io.File;

import org.eclipse.core.runtime.Platform;

/**
 * LicenseReaderFactory is a factory for producing preconfigured LicenseReader instances.
 *
 */
public class LicenseReaderFactory {

	/**
	 * Return a LicenseReader pre-configured with default settings.  The
	 * default settings include:
	 * <ul>
	 * <li>Read license locations located in the ARMLMD_LICENSE_FILE environment variable</li>
	 * <li>Read license locations located in the LM_LICENSE_FILE environment variable</li>
	 * <li><i>Windows</i>: Read license locations from the application path provider</li>
	 * <li><i>Other platforms</i>: Read license locations located in the ARMLMD_LICENSE_FILE entry of the user
	 * .flexlmrc file</li>
	 * <li><i>Other platforms</i>: Read license locations located in the LM_LICENSE_FILE entry of the user
	 * .flexlmrc file</li>
	 * </ul>
	 *
	 * @return LicenseReader preconfigured with default options
	 */
	public static LicenseReader getDefaultReader() {
		LicenseReader reader = new LicenseReader();

		// Environment variables are added first, ARMLMD_LICENSE_FILE ahead of LM_LICENSE_FILE; the
		// .flexlmrc entries below keep the same order.
		reader.addProvider(new EnvVarLicenseProvider(null, "ARMLMD_LICENSE_FILE"));
		reader.addProvider(new EnvVarLicenseProvider(null, "LM_LICENSE_FILE"));

		if (Platform.getOS().equals(Platform.OS_WIN32)) {
			reader.addProvider(new AppPathLicenseProvider(null));
		} else {
			// Only use .flexlmrc from the home directory on non-Windows platforms.
			String homeDirectory = System.getenv("HOME");
			// With HOME unset no .flexlmrc provider is added, leaving only the two environment
			// variable providers.
			if (homeDirectory != null) {
				// Both providers read this same file, each for a different key.
				File flexlmrc = new File(new File(homeDirectory), ".flexlmrc");
				reader.addProvider(new FlexlmrcLicenseProvider(null, flexlmrc, "ARMLMD_LICENSE_FILE"));
				reader.addProvider(new FlexlmrcLicenseProvider(null, flexlmrc, "LM_LICENSE_FILE"));
			}
		}

		return reader;
	}

}
