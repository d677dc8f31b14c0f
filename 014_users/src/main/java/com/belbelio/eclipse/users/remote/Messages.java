/*
 * Loads localized strings from the messages bundle into the public static fields through NLS when
 * the class is first used.
 */
package com.belbelio.eclipse.users.remote;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.users.remote.messages"; //$NON-NLS-1$
	public static String UserService_UnableExecuteRemoteQuery;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
