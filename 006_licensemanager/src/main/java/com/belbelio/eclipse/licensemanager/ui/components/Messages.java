/*
 * Holds the translated strings for this package. When the class loads, NLS fills each public
 * static field with the bundle entry whose key matches the field's name.
 */
package com.belbelio.eclipse.licensemanager.ui.components;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.licensemanager.ui.components.messages"; //$NON-NLS-1$
	public static String HostIDComposite_AddHostID;
	public static String HostIDComposite_hostID;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
